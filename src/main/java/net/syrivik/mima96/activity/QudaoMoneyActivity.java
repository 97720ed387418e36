/*
 * Shows a channel commission wallet. onCreate builds the views, wires the listeners and then
 * creates one authenticated GET request for the wallet index of the current uid. Its success
 * callback fills three amount fields from data.wallet and turns each element of data.list into a
 * UserInCome with Jackson. New items go into the shared incomes list, which IncomeAdapter reads
 * directly. The fields page, loading and noMoreData are shared state that the request callbacks
 * read and reset.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

public class QudaoMoneyActivity extends Activity {
    /**
	 * 渠道挣钱
	 */
    //获取数据
    public List<UserInCome> incomes = new ArrayList<>();
    public ImageButton backButton;
    public ListView listView;
    public ProgressBar progressBar;
    public LinearLayout summaryLayout;
    /**
     * One-based page counter. On page 1 a response clears incomes before appending. The error
     * paths step it back only when it is above 1, so it never drops below 1.
     */
    public int page = 1;
    public TextView hintTextView, useMoneyTextView, useInfoTextView, withdrawTextView
            , inputMoneyTextView, outputMoneyTextView,txtCountResultTitle;
    /**
     * loading is set back to false on a code-0 response, on error and on a parse failure.
     * noMoreData is set to true only when an empty list arrives for a page after the first.
     */
    public boolean loading,noMoreData;
    public IncomeAdapter adapter;
    public LayoutInflater inflater;
    public LinearLayout footerLayout;
    public ProgressBar footerProgressBar;
    public Context context;
    public TextView nomore;
    public ImageView detailImg;
    public View dialogView;
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: bindEvents attaches listeners to views found in initView, and the request
        // callbacks touch progressBar, the footer and the adapter, so both must exist before
        // ajaxLoadList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_withdraw_new_activity);
        inflater = getLayoutInflater();
        context = this;
        initView();
        bindEvents();
        ajaxLoadList();
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        txtCountResultTitle=(TextView) findViewById(R.id.txtCountResultTitle);
        txtCountResultTitle.setText("渠道佣金");
        useMoneyTextView = (TextView) findViewById(R.id.use_money);
        useInfoTextView = (TextView) findViewById(R.id.use_info);
        withdrawTextView = (TextView) findViewById(R.id.withdraw);
        withdrawTextView.setVisibility(View.GONE);
        inputMoneyTextView = (TextView) findViewById(R.id.input_money);
        outputMoneyTextView = (TextView) findViewById(R.id.output_money);
        //详细列表界面
        detailImg = (ImageView) findViewById(R.id.detail);
        //List 汇总
        summaryLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // The summary stays hidden until a response with code 0 is handled, where it is made
        // visible.
        summaryLayout.setVisibility(View.GONE);


        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        hintTextView = (TextView) findViewById(R.id.hint);
        adapter = new IncomeAdapter(context, incomes);
        listView.setAdapter(adapter);
        // The footer holds the spinner and the end-of-list text that onSuccess toggles. It is
        // inflated without a parent and attached through addFooterView.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        nomore= (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerLayout);
    }
    public void bindEvents() {
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //使用说明
        useInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = "渠道佣金需要以对公方式提现，以您的公司开具提现金额的发票，本公司收到发票后汇款至指定对公账户（与开立发票的公司相同）\n" +
                        "\n" +
                        "发票科目：“咨询服务费”\n" +
                        "发票抬头：示例科技有限公司\n" +
                        "纳税人识别号 ：000000000000000000\n" +
                        "开户行：示例银行示例支行\n" +
                        "账号：0000000000000000000\n" +
                        "地址：示例市示例区示例路1号\n" +
                        "\n" +
                        "电话：000 - 00000000\n" +
                        "邮寄地址：示例市示例区示例路1号，结算部收\n";
                // Passes a fixed usage note to dialogs with way set to 1.
                dialogs(1,content);
            }
        });
        //查看详情
        detailImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with no extras.
                Intent intent =new Intent(context,QudaoInOutListActivity.class);

                startActivity(intent);
            }
        });
    }
    /**
     * Builds a fresh dialog view on each call and stores it in dialogView and dialog. The know
     * button dismisses whatever dialog the field holds, which is the most recent one.
     */
    public void dialogs(int way,String content) {
        LayoutInflater dialogFactory = LayoutInflater.from(this.context);
        dialogView = dialogFactory.inflate(R.layout.count_vip_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView derectIntro = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);

        title.setText("渠道佣金");
        know.setVisibility(View.VISIBLE);
        intro.setText(content);
        intro.setTextSize(14);
        derectIntro.setVisibility(View.GONE);
        know.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder dialogPasswoed = new AlertDialog.Builder(this.context, R.style.home_dialog);
        dialog = dialogPasswoed.create();
        dialog.show();
        // The content view is set after show(), replacing the builder's default layout with
        // dialogView.
        dialog.setContentView(dialogView);
    }
    public void ajaxLoadList() {
        // Endpoint is the base path plus the current uid, passed through
        // UrlBuilder.appendAppParams.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/bc/wallet/index/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=",url);
        // Anonymous AuthRequest whose onError and onSuccess overrides update this activity's views
        // and paging fields.
        new AuthRequest(this.context, Request.Method.GET, url, "channel_wallet_index", false) {
            @Override
            public void onError(VolleyError ex) {
                ex.printStackTrace();
                // On a network error, loading is cleared, page is stepped back if past the first,
                // and both spinners are hidden. The list is left as it was and no toast is shown.
                loading = false;
                if (page > 1)
                    page --;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String data) {
                Log.i("TAG", "onMySuccess: "+data);
                try {
                    progressBar.setVisibility(View.GONE);
                    ObjectMapper objectMapper =new ObjectMapper();
                    // With unknown properties ignored, extra fields in a list item do not make
                    // readValue throw.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(data);
                    // Clearing happens before the code check. A page-1 response with a nonzero
                    // code still empties the list, although the adapter is not notified in that
                    // branch.
                    if (page == 1)
                        incomes.clear();
                    if (jsonObject.getInt("code") == 0) {
                        loading = false;
                        JSONObject jsb = jsonObject.getJSONObject("data");
                        //钱数据
                        JSONObject jsWallet = jsb.getJSONObject("wallet");
                        // getString throws JSONException when a key is missing, which falls into
                        // the catch below and shows the load_fail toast.
                        useMoneyTextView.setText("¥" + jsWallet.getString("remainAmount"));
                        inputMoneyTextView.setText("¥" + jsWallet.getString("totalIncome"));
                        outputMoneyTextView.setText("¥" + jsWallet.getString("totalCost"));

                        JSONArray jsarr=jsb.getJSONArray("list");
                        int j  =jsarr.length();
                        if (j > 0) {//查询到了数据
                            for (int i = 0; i < jsarr.length(); i++) {
                                JSONObject obj = jsarr.getJSONObject(i);
                                //json 转换为对象
                                UserInCome inn=objectMapper.readValue(obj.toString(),UserInCome.class);
                                // Relies on UserInCome's equals. With identity equality, every
                                // freshly parsed object counts as new, so nothing is dropped.
                                if (!incomes.contains(inn)) {
                                    incomes.add(inn);
                                }
                            }
                            nomore.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Reached only for an empty list. On page 1 this shows the no_data
                            // text. On a later page it marks noMoreData and shows the end-of-list
                            // text instead.
                            if (page==1&&jsarr.length()==0){
                                nomore.setText(getString(R.string.no_data));
                                footerProgressBar.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }
                            else {

                                noMoreData=true;
                                nomore.setVisibility(View.VISIBLE);
                                footerProgressBar.setVisibility(View.GONE);
                                nomore.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }
                        summaryLayout.setVisibility(View.VISIBLE);
                    } else {
                        // For a nonzero code the server message is toasted. loading is not reset
                        // here, but the main spinner was already hidden above.
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // Any exception, including JSON or Jackson failures, rolls back like onError.
                    // It also refreshes the adapter and shows a load-failure toast.
                    e.printStackTrace();
                    loading = false;
                    if (page > 1)
                        page--;
                    progressBar.setVisibility(View.GONE);
                    footerProgressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showCenterToast(context, getString(R.string.load_fail));
                }
            }
        };
    }
    /**
     * Holds a reference to the activity's incomes list rather than a copy, so the activity's
     * updates are what it renders.
     */
    public class IncomeAdapter extends BaseAdapter {
        public Context context;
        public List<UserInCome> incomes;

        public IncomeAdapter(Context context, List<UserInCome> incomes) {
            this.context = context;
            this.incomes = incomes;
        }

        @Override
        public UserInCome getItem(int i) {
            return incomes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // ViewHolder pattern: child views are looked up once per inflated row and cached in
            // the view's tag for reuse.
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.teacher_income_item, null);
                holder = new ViewHolder();
                holder.costView = (TextView) view.findViewById(R.id.total);
                holder.groupView = (TextView) view.findViewById(R.id.alpha);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.incomeView = (TextView) view.findViewById(R.id.income);
                holder.detailImage = (ImageView) view.findViewById(R.id.detail_img);
                holder.rowLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final UserInCome income = incomes.get(i);
            // The group header shows on the first row and wherever the group name differs from the
            // previous row. For names A, A, B, headers appear on rows 0 and 2. equals is called on
            // the previous row's name, so that name must be non-null.
            if (i == 0) {
                holder.groupView.setText(income.getGroup_name());
                holder.groupView.setVisibility(View.VISIBLE);
            } else {
                UserInCome last = incomes.get(i - 1);
                if (last.getGroup_name().equals(income.getGroup_name())) {
                    holder.groupView.setVisibility(View.GONE);
                } else {
                    holder.groupView.setVisibility(View.VISIBLE);
                    holder.groupView.setText(income.getGroup_name());
                }
            }
            holder.timeView.setText(income.getYm_name());
            holder.costView.setText(String.valueOf(income.getCost()));
            holder.incomeView.setText(String.valueOf(income.getIncome()));
            // A new listener is set on each bind and captures this row's income, so a recycled row
            // opens the month of the item it currently shows. That value is passed as the "month"
            // extra.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // context here is the adapter's field, while startActivity resolves to the
                    // enclosing activity.
                    Intent intent =new Intent(context,QudaoInOutMonthListActivity.class);
                    intent.putExtra("month",income.getYm());
                    startActivity(intent);
                }
            });


            return view;
        }

        public class ViewHolder {
            public TextView timeView,costView,incomeView,groupView;
            public ImageView detailImage;
            public RelativeLayout rowLayout;
        }
    }


    /**
     * Formats as year-month in a fixed GMT+08:00 zone regardless of device settings. An instant at
     * 20:00 UTC on a month's last day formats as the next month. A new SimpleDateFormat is made
     * per call, since instances are not thread-safe.
     */
    public static String getDateToString(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
            return sdf.format(date);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking, paired with the onStop call below.
        Countly.sharedInstance().onStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
