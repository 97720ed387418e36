/*
 * Shows a wallet screen with balance totals, a paged list of monthly income rows, and actions to
 * withdraw, transfer, view details or read usage info. onCreate registers a refresh receiver,
 * builds the views, binds the listeners and calls ajaxLoadList. When that account request succeeds
 * it fills the shared consume and signType fields and then calls getList, which fills the totals
 * and the list. consume is passed to every follow-up screen, and signType chooses the withdraw
 * screen. contactVerified lets a later transfer tap skip the identity checks run by
 * fetchCertificationStatus and fetchContactInfo. The same refresh broadcast re-runs this whole
 * chain.
 */
package net.syrivik.mima96.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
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
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are public and shared between the request callbacks, the click listeners and the
 * adapter, so changing one of them affects several flows.
 */
public class TeacherIncomeActivity extends Activity {
    public int memberId;
    public ImageButton backButton;
    public TextView titleView;
    public TextView remainMoneyView;
    public TextView useInfoView;
    public TextView withdrawView;
    public TextView transferView;
    public TextView inputMoneyView;
    public TextView outputMoneyView;
    public TextView emptyHintView;
    public TextView tipView;
    public LinearLayout contentLayout;
    public ImageView detailButton;
    public ListView listView;
    public LinearLayout footerView;
    public ProgressBar footerProgressBar;
    public TextView footerTextView;
    public ProgressBar loadingBar;
    public TextView hintView;
    /**
     * This is the page number getList puts in its query. A value of 1 makes a successful response
     * clear the list first. getList's error path moves it back by one, but never below 1.
     */
    public int pageNo = 1;
    public boolean reachedEnd;
    /**
     * Set true only when a page after the first comes back with no rows.
     */
    public boolean loading;

    public LayoutInflater inflater;
    public Context context;

    public IncomeAdapter adapter;
    /**
     * The adapter keeps this same list object, so updates reach the ListView only through in-place
     * clear/add followed by notifyDataSetChanged. Assigning a new list here would leave the
     * adapter showing the old one.
     */
    public List<UserInCome> incomes = new ArrayList<>();
    /**
     * Filled by ajaxLoadList and passed as the "consume" extra to the bind, withdraw and transfer
     * screens. It stays null until that request succeeds.
     */
    public UserConsume consume;

    public AlertDialog alertDialog;
    public WebView webView;
    /**
     * 0 means no bank is on record. 1 and 2 come from the server's signType when hasBank is true,
     * and they choose the person or company withdraw screen.
     */
    public int signType = 0; //无注册信息
    public View dialogView;
    /**
     * Becomes true once fetchContactInfo gets code 0, after which transfer taps go straight to
     * toTransfer.
     */
    public boolean contactVerified;
    /**
     * Created lazily by showDialg and reused. Both identity requests dismiss it in every callback.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_withdraw_new_activity);
        // The account request uses this member id, while the list, contact and certification
        // requests use getUid.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = getLayoutInflater();
        context = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_teacher_income");
        // Registered before any request so a refresh broadcast is never missed. It is exported, so
        // a broadcast with this action from outside the app also triggers a reload. The matching
        // unregister is in onDestroy.
        registerReceiver(refreshReceiver, filter, RECEIVER_EXPORTED);
        // Order matters: bindEvents and the request callbacks dereference the views that initView
        // looks up, so initView must run first.
        initView();
        bindEvents();
        ajaxLoadList();
    }

    public void initView() {
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.txtCountResultTitle);
        titleView.setText("我的钱包");
        remainMoneyView = (TextView) findViewById(R.id.use_money);
        useInfoView = (TextView) findViewById(R.id.use_info);
        withdrawView = (TextView) findViewById(R.id.withdraw);
        withdrawView.setVisibility(View.VISIBLE);
        transferView = (TextView) findViewById(R.id.transfer);
        inputMoneyView = (TextView) findViewById(R.id.input_money);
        outputMoneyView = (TextView) findViewById(R.id.output_money);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // Hidden until getList receives a code 0 response. The loading bar stays visible until the
        // account request finishes.
        contentLayout.setVisibility(View.GONE);
        detailButton = (ImageView) findViewById(R.id.detail);
        listView = (ListView) findViewById(R.id.listView);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingBar.setVisibility(View.VISIBLE);
        hintView = (TextView) findViewById(R.id.hint);

        // The adapter wraps the shared incomes list rather than a copy.
        adapter = new IncomeAdapter(context, incomes);
        listView.setAdapter(adapter);

        // The footer is inflated without a parent so it can be attached as a list footer. It later
        // shows either a progress bar or a "no data" / "no more data" text.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerTextView = (TextView) footerView.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerView);
    }

    /**
     * Fetches the account data for memberId. With code 0 it parses consume, sets signType and then
     * loads the list page. A non-zero code shows the server message as a toast. Every path,
     * including errors, hides the loading bar. For example, hasBank false gives signType 0
     * whatever the server sent; hasBank true with signType "2" gives 2. A non-numeric signType
     * throws, lands in the catch, and getList is never called.
     */
    public void ajaxLoadList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/user/getmoney/account/" + memberId);
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Fields the server sends that UserConsume does not declare are ignored
                    // instead of failing the parse.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject userData = data.getJSONObject("consume");
                        consume = objectMapper.readValue(userData.toString(), UserConsume.class);
                        if (data.getBoolean("hasBank")) {
                            // signType arrives as a string and is parsed to an int here.
                            signType = Integer.parseInt(data.getString("signType"));
                        } else {
                            signType = 0;
                        }
                        // Totals and rows are requested only after the account step succeeds, so a
                        // failure here leaves the content area hidden.
                        getList();
                    } else {
                        String message = jsonObject.getString("message");
                        ToastUtil.showCenterToast(TeacherIncomeActivity.this.context, message);
                    }
                    // The loading bar is hidden even though getList may still be running. The
                    // footer progress bar covers the list request.
                    loadingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Renders one row per income entry. A group header appears on the first row and on every row
     * whose group name differs from the previous row. For example, groups A, A, B show headers on
     * rows 0 and 2 only. This depends on the server returning rows ordered by group; a group that
     * appears again later gets a second header.
     */
    public class IncomeAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> incomes;

        public IncomeAdapter(Context context, List<UserInCome> incomes) {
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
            // The item id is simply the row position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder stored in the view tag, so findViewById
            // runs only when a row view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_income_item, null);
                holder = new ViewHolder();
                holder.costView = (TextView) convertView.findViewById(R.id.total);
                holder.monthView = (TextView) convertView.findViewById(R.id.time);
                holder.incomeView = (TextView) convertView.findViewById(R.id.income);
                holder.groupNameView = (TextView) convertView.findViewById(R.id.alpha);
                holder.detailImage = (ImageView) convertView.findViewById(R.id.detail_img);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserInCome item = incomes.get(position);
            if (position == 0) {
                // Every branch sets the header visibility explicitly, because a recycled row may
                // still carry the previous row's header state.
                holder.groupNameView.setText(item.getGroup_name());
                holder.groupNameView.setVisibility(View.VISIBLE);
            } else {
                if (incomes.get(position - 1).getGroup_name().equals(item.getGroup_name())) {
                    holder.groupNameView.setVisibility(View.GONE);
                } else {
                    holder.groupNameView.setVisibility(View.VISIBLE);
                    holder.groupNameView.setText(item.getGroup_name());
                }
            }
            // The row shows the display month name, while a click passes the raw ym value.
            holder.monthView.setText(item.getYm_name());
            holder.costView.setText(String.valueOf(item.getCost()));
            holder.incomeView.setText(String.valueOf(item.getIncome()));

            // A new listener is set on every bind so that a recycled row opens the month of the
            // item it now shows, which is captured through the final item.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TeacherInOutListActivity.class);
                    intent.putExtra("month", item.getYm());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public TextView groupNameView;
            public TextView costView;
            public TextView monthView;
            public TextView incomeView;
            public RelativeLayout rowLayout;
            public ImageView detailImage;
        }
    }

    /**
     * Requests one page of 10 rows for pageNo and updates the wallet totals and the list footer.
     * Rows are appended, and rows already present are skipped using UserInCome equality. The
     * footer ends in one of three states: rows arrived, so it is hidden; page 1 was empty, so it
     * shows "no data"; a later page was empty, so it shows "no more data".
     */
    public void getList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/fc/user/wallet/index/"
                + CrashApplication.getInstance().getUid() +
                "?pageNo=" + pageNo + "&pageSize=10");
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Moves pageNo back one on failure, for example from 3 to 2, and leaves it at 1
                // when it is already 1. Both the loading bar and the footer spinner are hidden.
                reachedEnd = false;
                if (pageNo > 1) {
                    pageNo -= 1;
                }
                loadingBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    // Clearing happens before the code is checked, so on page 1 even a non-zero
                    // response empties the list.
                    if (pageNo == 1) {
                        incomes.clear();
                        adapter.notifyDataSetChanged();
                    }
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        reachedEnd = false;
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject wallet = data.getJSONObject("wallet");
                        // Amounts are shown as the server's strings with a ¥ prefix and no number
                        // formatting.
                        remainMoneyView.setText("¥" + wallet.getString("remainAmount"));
                        inputMoneyView.setText("¥" + wallet.getString("totalIncome"));
                        outputMoneyView.setText("¥" + wallet.getString("totalCost"));

                        JSONArray list = data.getJSONArray("list");
                        list.length();
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject object = list.getJSONObject(i);
                                UserInCome income = objectMapper.readValue(object.toString(), UserInCome.class);
                                // contains uses UserInCome's equals, so an entry that equals one
                                // already in the list is not added again.
                                if (!incomes.contains(income)) {
                                    incomes.add(income);
                                }
                            }
                            footerTextView.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // This branch is reached only when the page is empty. Page 1 means
                            // there is no data at all, while a later page means the end has been
                            // reached.
                            if (pageNo == 1 && list.length() == 0) {
                                footerTextView.setText(getString(R.string.no_data));
                                footerTextView.setVisibility(View.VISIBLE);
                                footerProgressBar.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } else {
                                loading = true;
                                footerTextView.setVisibility(View.VISIBLE);
                                footerProgressBar.setVisibility(View.GONE);
                                footerTextView.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The content area becomes visible only on a code 0 response.
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        String message = jsonObject.getString("message");
                        ToastUtil.showCenterToast(TeacherIncomeActivity.this.context, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingBar.setVisibility(View.GONE);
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
        // Opens the in/out list without a month extra. A row tap opens the same screen with the
        // row's month.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, TeacherInOutListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        useInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs(1, "");
            }
        });
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Countly event is recorded before the branch. The switch then chooses a screen
                // from signType: 1 opens the personal withdraw screen and 2 the company one, both
                // only for paid members. For example, signType 2 with a non-paying member shows a
                // toast and opens nothing. Values other than 0, 1 and 2 match no case and nothing
                // happens.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segmentation, 1);

                    try {
                        switch (signType) {
                            case 1:
                                if (CrashApplication.isPaidMember()) {
                                    Intent intent = new Intent(context,
                                            TeacherWithDrawPersonActivity.class);
                                    intent.putExtra("consume", consume);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, "您还不是VIP会员，暂不可以申请提现",
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2:
                                if (CrashApplication.isPaidMember()) {
                                    Intent intent = new Intent(context,
                                            TeacherWithDrawComponActivity.class);
                                    intent.putExtra("consume", consume);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(context, "您还不是VIP会员，暂不可以申请提现",
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Without bank details the bind screen opens with no membership check.
                            case 0:
                                Intent intent = new Intent(context, TeacherBindActivity.class);
                                intent.putExtra("consume", consume);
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
        // Non-members get a toast and are sent to the purchase screen with productType "wallet".
        // Members who are already verified go straight to the transfer screen. Otherwise the
        // certification check runs, and it may end in toTransfer through fetchContactInfo.
        transferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segmentation, 1);
                    try {
                        if (CrashApplication.isPaidMember()) {
                            if (contactVerified) {
                                toTransfer();
                            } else {
                                fetchCertificationStatus();
                            }
                        } else {
                            Toast.makeText(context, "您还不是VIP会员，暂不可以转账", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(), BuyOrSubscriptionActivity.class);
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
     * Builds a dialog holding a WebView that loads the tixian_url page with JavaScript and DOM
     * storage enabled. When the page finishes, it hides the spinner and message, then runs script
     * that passes the page HTML to window.local_obj.showSource. Dismissing the dialog detaches and
     * destroys the WebView.
     */
    public void dialogs(int type, String message) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.webview_dialog, null);
        TextView title_tv = (TextView) dialogView.findViewById(R.id.title);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);
        title_tv.setText("我的钱包");
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);
        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView message_tv = (TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(getString(R.string.tixian_url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar.isShown() & progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                message_tv.setVisibility(View.GONE);
                //返回的数据处理
                view.loadUrl("javascript:window.local_obj.showSource(" + "document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // A local final copy makes the dismiss listener destroy this dialog's WebView even if a
        // later call to dialogs reassigns the webView field.
        final WebView dialogWebView = webView;
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The dialog is stored in a field so the "know" button and onDestroy can dismiss it.
        this.alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogWebView != null) {
                    ViewGroup parent = (ViewGroup) dialogWebView.getParent();
                    if (parent != null) {
                        parent.removeView(dialogWebView);
                    }
                    dialogWebView.removeAllViews();
                    dialogWebView.destroy();
                }
            }
        });
        // show comes before setContentView because AlertDialog installs its own content when it is
        // first shown, which would replace a view set earlier.
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * Formats a date as year, dash, two-digit month, always in GMT+8. A new formatter is made per
     * call because SimpleDateFormat is not thread-safe. An instant late on the last day of a month
     * in UTC can already fall in the next month here.
     */
    public static String getDateToString(Date date) {
        //格式化时间为字符串
        DateFormat df = new SimpleDateFormat("yyyy-MM");      //设置格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String dateString = df.format(date);
        return dateString;
    }

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Re-runs the account request, which then runs getList with the current pageNo. Only
            // page 1 clears the list before rows are added.
            if (action.equals("refresh_teacher_income")) {
                // 刷新
                ajaxLoadList();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here runs the dismiss listener, which destroys the dialog's WebView before
        // the activity goes away.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens launched by fetchCertificationStatus (request codes 1 and 2) return here.
        // Only resultCode 2 is checked, and it repeats the certification check.
        if (resultCode == 2) {
            fetchCertificationStatus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly onStart and onStop follow the activity's visible lifetime for session tracking.
        Countly.sharedInstance().onStart(this);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Shows a progress dialog and fetches the user's own contact record. Code 0 marks the user
     * verified and opens the transfer screen. Any other code or a parse failure sets
     * contactVerified false. A network error only dismisses the dialog and leaves the flag
     * unchanged.
     */
    public final void fetchContactInfo() {
        showDialg("正在获取身份信息");
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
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
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        contactVerified = true;
                        toTransfer();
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
     * Passes consume, which is still null if the account request has not succeeded.
     */
    public void toTransfer() {
        Intent intent = new Intent(context, WalletTransferActivity.class);
        intent.putExtra("consume", consume);
        startActivity(intent);
    }

    // 验证用户的身份
    public final void fetchCertificationStatus() {
        showDialg("正在进行身份验证");
        // 拼组参数后的URL
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);

        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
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
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        // isWxbind is only logged. If the key is missing, getBoolean throws, the
                        // catch runs, and contactVerified is reset to false.
                        Log.i("showWxBindDialog", String.valueOf(data.getBoolean("isWxbind")));

                        if (data.getBoolean("isCertification")) {
                            if (data.getBoolean("isMobileValidate")) { //手机号
                                fetchContactInfo();
                            } else {
                                // The phone check screen receives a member that has only the uid
                                // and an empty mobile number.
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent phoneIntent = new Intent(TeacherIncomeActivity.this.context, PhoneCheckActivity.class);
                                phoneIntent.putExtra("member", member);
                                phoneIntent.putExtra("from", 1);
                                phoneIntent.putExtra("title", "手机验证");
                                startActivityForResult(phoneIntent, 1);
                            }
                        } else { //实名认证
                            Intent intent = new Intent(TeacherIncomeActivity.this.context, MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        Toast.makeText(TeacherIncomeActivity.this.context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    contactVerified = false;
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * The one progress dialog is reused and its text is replaced on each call, so the contact
     * step's message overwrites the certification step's message.
     */
    public void showDialg(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }
}
