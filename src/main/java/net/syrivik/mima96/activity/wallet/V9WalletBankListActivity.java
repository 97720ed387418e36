/*
 * Lists the member's saved bank accounts and lets the user pick one to hand back to the calling
 * screen. onCreate reads the member id and the preselected "bank_id" extra, and initView builds
 * BankAdapter around the shared banks list. Each onResume calls loadBankList, whose success path
 * fills that list through parseBanks and then calls notifyDataSetChanged. The adapter shows each
 * account with all but its last four digits masked, and marks the row whose id equals bankId.
 * Tapping a row returns that bank with result code 1 and closes the screen, while the add row
 * opens the personal card form.
 */
package net.syrivik.mima96.activity.wallet;

import android.app.Activity;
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserBank;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的银行卡列表页面
 */
public class V9WalletBankListActivity extends Activity {
    public ListView bankListView;
    public BankAdapter adapter;
    public ImageButton backButton;
    public Context context;
    public TextView bankTextView;
    public ProgressBar progressBar;
    /**
     * BankAdapter is given this same list instance in initView, so parseBanks edits what the
     * adapter draws. It must be changed in place rather than reassigned, or the adapter would keep
     * drawing the old list.
     */
    public List<UserBank> banks = new ArrayList<>();// 银行账户
    /**
     * Id of the account to mark as selected, read from the "bank_id" extra. It is 0 when the extra
     * is absent, so then a row is marked only if a bank's id is 0.
     */
    public int bankId;
    public LayoutInflater inflater;
    public int memberId;// 会员id
    public LinearLayout addLayout;// 添加银行卡

    // 绑定事件
    public void bindEvents() {
        // Both listeners attach to views that initView looks up, so onCreate calls initView before
        // bindEvents.
        backButton.setOnClickListener(new View.OnClickListener() {// 点击返回上一页事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {// 添加银行卡

            @Override
            public void onClick(View view) {
                // Flag 1 is the same extra the bind-card screen sends for a personal card. No
                // result is awaited here, because the list is reloaded by onResume when the user
                // comes back.
                Intent intent = new Intent(context,V9WalletAddPersonCardActivity.class);
                intent.putExtra("flag",1);
                startActivity(intent);
            }
        });

    }

    public final void loadBankList() {
        // memberId becomes the last path segment, so member 57 gives .../bank/list/57 before
        // UrlBuilder adds its app parameters.
        String url = UrlBuilder
                .appendAppParams("https://api.appserver.example/apiv3/app/a2i/fc/user/bank/list/"
                        + memberId + "");
        // Both callbacks use progressBar and bankTextView, which initView sets in onCreate before
        // the first onResume calls this method.
        new AuthRequest(context, Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                bankTextView.setVisibility(View.VISIBLE);
                // On a network error the text view is shown with the error message in place of the
                // loading text, and the list keeps whatever it last held.
                bankTextView.setText(getString(R.string.error_warning));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    // Only code 0 counts as success. The cards come from data.list, and parseBanks
                    // hides the spinner and the text itself.
                    if (res.getInt("code") == 0) {
                        JSONObject data = res.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        parseBanks(list);
                        // parseBanks changes the list without telling the adapter, so without this
                        // call the ListView would keep its old row count.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any other code hides both loading views and shows the server's "message"
                        // as a toast, leaving the list unchanged.
                        progressBar.setVisibility(View.GONE);
                        bankTextView.setVisibility(View.GONE);
                        Toast.makeText(context, res.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    bankTextView.setText(getString(R.string.error_warning));
                }
            }
        };
    }

    public final void parseBanks(JSONArray objArr) {

        try {
            // Clearing first makes each reload replace the list instead of appending a second copy
            // of every card.
            banks.clear();

            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON properties are ignored, so extra fields from the server do not stop the
            // mapping into UserBank.
            objectMapper.configure(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int len = objArr.length();

            // An empty array still clears banks, and the progress bar and the loading text are
            // hidden either way.
            if (objArr.length() > 0) {

                for (int i = 0; i < len; i++) {
                    JSONObject item = objArr.getJSONObject(i);

                    UserBank userBank = objectMapper.readValue(item.toString(),
                            UserBank.class);
                    // An entry is skipped when contains reports it already present, which depends
                    // on UserBank's equals.
                    if (!banks.contains(userBank)) {
                        banks.add(userBank);
                    }
                }

            }
            progressBar.setVisibility(View.GONE);
            bankTextView.setVisibility(View.GONE);
        } catch (Exception e) {
            // If an item fails to map, the banks added before it stay in the list and the two hide
            // calls above are skipped.
            e.printStackTrace();
        }
    }

    /**
     * 格式化日期.
     */
    public static String getDateToString(Date time) {

        // The date is formatted in the fixed +08:00 offset, not the device zone, so an instant at
        // 20:00 UTC is already the next calendar day here.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String ctime = formatter.format(time);
        return ctime;
    }


    /**
     * 初始化控件
     */

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        bankListView = (ListView) findViewById(R.id.bank_lv);
        progressBar = (ProgressBar) findViewById(R.id.bank_progressBar);
        // The spinner and loading text start visible and stay until a response hides or replaces
        // them.
        progressBar.setVisibility(View.VISIBLE);
        bankTextView = (TextView) findViewById(R.id.bank_tv);
        bankTextView.setVisibility(View.VISIBLE);
        bankTextView.setText(getString(R.string.address_book_loading_pleas_wait));
        // This needs context to be set, which is why onCreate assigns it before calling initView.
        adapter = new BankAdapter(context, banks);
        bankListView.setAdapter(adapter);
        addLayout = (LinearLayout) findViewById(R.id.add_ll);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bank_list);
        StatusBarHelper.setStatusBar(this, true);
        // Read here so it is set before the first loadBankList in onResume builds the URL.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        bankId = intent.getIntExtra("bank_id", 0);
        context = this;

        initView();
        bindEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows a card added on the add-card screen as soon as the user
        // returns.
        loadBankList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session is started here and stopped in onStop, so it covers the time the
        // screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Inner class, so getView can read the activity's bankId and call its setResult and finish.
     */
    public class BankAdapter extends BaseAdapter {
        public List<UserBank> banks;
        public Context context;

        public BankAdapter(Context context, List<UserBank> banks) {
            this.context = context;
            this.banks = banks;
        }

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public UserBank getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids follow the current list order rather than
            // the bank ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is none to reuse. A recycled row brings its
            // holder back through the tag, which saves the findViewById calls.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.v9_wallet_bank_item, null);
                holder = new ViewHolder();
                holder.select = (ImageView) convertView.findViewById(R.id.select);
                holder.nameTv = (TextView) convertView
                        .findViewById(R.id.name_tv);
                holder.accountTv = (TextView) convertView
                        .findViewById(R.id.account_tv);
                holder.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
                holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserBank bank = banks.get(position);

            String name = bank.getAccount();

            // Shows only the last four characters, so "6222021234567890" becomes "**** **** ****
            // 7890". An account of four characters or fewer is shown whole after the mask.
            String last = bank.getAccount().length() > 4 ? bank.getAccount().substring(
                    bank.getAccount().length() - 4) : name;
            holder.nameTv.setText(bank.getBankOpen());
            holder.accountTv.setText("**** **** **** " + last);
            // Only sign type "2" gets the label. The else branch must hide it again, because a
            // recycled row may still show it from an earlier bank.
            if ("2".equals(bank.getSignType())) {
                holder.typeTv.setText("2".equals(bank.getSignType()) ? "对公" : "");
                holder.typeTv.setVisibility(View.VISIBLE);
            }else{
                holder.typeTv.setVisibility(View.GONE);
            }
            // Set in both branches for the same reason, since a reused row may carry another row's
            // checkmark.
            if (bankId == bank.getId()) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,V9WalletWithdrawPersonActivity.class);
                    intent.putExtra("bank",bank);
                    // The caller receives result code 1 with the chosen UserBank under the "bank"
                    // extra when this screen finishes.
                    setResult(1, intent);
                    finish();
                    Log.i("TAG",String.valueOf(bank.getId()));

                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView nameTv;
            public TextView accountTv;
            public TextView typeTv;
            public ImageView select;
            public RelativeLayout relativeLayout;
        }

    }

}
