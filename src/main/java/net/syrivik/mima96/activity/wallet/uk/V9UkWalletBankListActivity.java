/*
 * Shows the signed-in member's saved UK wallet bank cards and lets the user pick one to hand back
 * to the calling screen. onCreate reads the member id and the preselected bank id, builds the
 * views and binds the clicks. Each onResume fetches the list again, so a card added from the add
 * row shows up on return. The response is parsed into the shared banks list, which BankAdapter
 * holds by reference, so refilling it and calling notifyDataSetChanged redraws the ListView.
 * Tapping a row returns the chosen UserBank with result code 1 and finishes, while the static
 * getters give the anonymous request callbacks access to the activity's views.
 */
package net.syrivik.mima96.activity.wallet.uk;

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

import java.text.DateFormat;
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

public class V9UkWalletBankListActivity extends Activity {

    public ImageButton backButton;
    public ListView listView;
    public ProgressBar progressBar;
    public TextView hintView;
    public LinearLayout addLayout;
    /**
     * Member whose cards are requested; it is read from the application in onCreate and becomes
     * the last segment of the list URL.
     */
    public int memberId;
    public LayoutInflater inflater;
    /**
     * Id of the card the caller currently has chosen, from the "bank_id" extra, or 0 when the
     * extra is absent; getView shows the check mark only on the card whose id equals it.
     */
    public int bankId;
    /**
     * Set to this in onCreate before initView, because the adapter and the add-card intent are
     * built with it.
     */
    public Context context;
    public BankAdapter adapter;
    /**
     * The one list that both parseBanks and BankAdapter use; it is cleared and refilled in place
     * and never replaced, so the adapter always sees the current data.
     */
    public List<UserBank> banks = new ArrayList<>();

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the personal card form with flag 1; the new card appears once this screen resumes
        // and reloads.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(V9UkWalletBankListActivity.this.context, V9UkWalletAddPersonCardActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });

    }

    /**
     * 加载银行卡列表
     */
    public final void requestBankList() {
        // The member id closes the path, e.g. member 42 requests .../user/bank/list/42, and the
        // result then goes through UrlBuilder.appendAppParams.
        String api = "https://api.wallet.example/apiv3/uk/app/fc/user/bank/list/" + memberId;
        String url = UrlBuilder.appendAppParams(api);
        // The request object is not kept anywhere; results arrive only through the onError and
        // onSuccess overrides below.
        new AuthRequest(this.context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // A network failure hides the spinner and turns the hint from the loading message
                // into the error text.
                volleyError.printStackTrace();
                getProgressBar(V9UkWalletBankListActivity.this).setVisibility(View.GONE);
                getHintView(V9UkWalletBankListActivity.this).setVisibility(View.VISIBLE);
                getHintView(V9UkWalletBankListActivity.this).setText(V9UkWalletBankListActivity.this.getString(R.string.error_warning));
            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    // Code 0 means success, with the cards under data.list; parsing also hides the
                    // spinner and the hint, and the adapter is then told to redraw.
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        loadBanks(V9UkWalletBankListActivity.this, jsonArray);
                        getAdapter(V9UkWalletBankListActivity.this).notifyDataSetChanged();

                    } else {
                        // Any other code hides both the spinner and the hint and shows the
                        // server's message as a toast, leaving the earlier list on screen.
                        getProgressBar(V9UkWalletBankListActivity.this).setVisibility(View.GONE);
                        getHintView(V9UkWalletBankListActivity.this).setVisibility(View.GONE);
                        Toast.makeText(getActivityContext(V9UkWalletBankListActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A malformed body or a missing key hides the spinner and puts the error text
                    // into the hint.
                    getProgressBar(V9UkWalletBankListActivity.this).setVisibility(View.GONE);
                    getHintView(V9UkWalletBankListActivity.this).setText(V9UkWalletBankListActivity.this.getString(R.string.error_warning));
                }

            }
        };
    }

    /**
     * Fills banks with one Jackson readValue per array element, with unknown JSON fields ignored
     * so extra server fields do not fail the parse. An element that UserBank.equals matches to one
     * already added is skipped. An empty array leaves the list empty and still hides the loading
     * views. An exception stops the loop and keeps the cards read so far, and the spinner and hint
     * stay as they were.
     */
    public final void parseBanks(JSONArray jsonArray) {
        ObjectMapper objectMapper;
        try {
            // Clearing first keeps each onResume reload from appending a second copy of the
            // earlier list.
            banks.clear();
            objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int jsonLength = jsonArray.length();
            if (jsonArray.length() > 0) {
                UserBank item = null;
                for (int i = 0; i < jsonLength; i++) {
                    item = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), UserBank.class);
                    if (!banks.contains(item))
                        banks.add(item);

                }
            }
            getProgressBar(this).setVisibility(View.GONE);
            getHintView(this).setVisibility(View.GONE);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Starts the screen in the loading state, with the spinner and hint visible and the hint
     * showing the wait message, until a request callback changes them. The adapter is bound to
     * banks here, so this must run after context is set.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.bank_lv);
        progressBar = (ProgressBar) findViewById(R.id.bank_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        hintView = (TextView) findViewById(R.id.bank_tv);
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(getString(R.string.address_book_loading_pleas_wait));

        adapter = new BankAdapter(this.context, banks);
        listView.setAdapter(adapter);
        addLayout = (LinearLayout) findViewById(R.id.add_ll);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v9_wallet_bank_list);
        // 设置状态栏
        StatusBarHelper.setStatusBar(V9UkWalletBankListActivity.this, true);
        //账户信息
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        bankId = getIntent().getIntExtra("bank_id", 0);

        context = this;

        // initView has to come before bindEvents, because bindEvents attaches listeners to the
        // views that initView looks up.
        initView();
        bindEvents();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen and not only the first, so the list reflects cards
        // added on other screens.
        requestBankList();

    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);

    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }

    /**
     * Inner adapter over the activity's banks list; because it is an inner class it reads the
     * activity's bankId and calls the activity's setResult and finish.
     */
    public class BankAdapter extends BaseAdapter {
        public Context context;
        public List<UserBank> banks;

        public BankAdapter(Context context, List<UserBank> banks) {
            this.context = context;
            this.banks = banks;
        }

        @Override
        public UserBank getItem(int i) {
            return banks.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the item layout and keep their child views in a ViewHolder stored
            // as the tag, while recycled rows reuse that holder, so every view below must be set
            // again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.v9_wallet_bank_item,
                        null);
                holder = new ViewHolder();
                holder.selectView = (ImageView) convertView.findViewById(R.id.select);

                holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
                holder.accountView = (TextView) convertView.findViewById(R.id.account_tv);
                holder.typeView = (TextView) convertView.findViewById(R.id.type_tv);
                holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserBank bank = banks.get(position);
            String account = bank.getAccount();
            //       取出银行卡的最后四位数字
            String accountTail = account.substring(bank.getAccount().length() - 4);
            holder.nameView.setText(bank.getBankOpen());
            holder.accountView.setText("**** **** **** " + accountTail);
            // signType "2" shows the corporate label and any other value hides it, and the else
            // matters because a recycled row may still carry the label from its previous bank.
            if ("2".equals(bank.getSignType())) {
                holder.typeView.setText("2".equals(bank.getSignType()) ? "对公" : "");
                holder.typeView.setVisibility(View.VISIBLE);
            } else {
                holder.typeView.setVisibility(View.GONE);
            }
            // Marks only the caller's current card; the else clears any mark left on a recycled
            // row.
            if (bankId == bank.getId())
                holder.selectView.setVisibility(View.VISIBLE);
            else
                holder.selectView.setVisibility(View.GONE);
            // A tap passes the tapped bank to the caller as the "bank" extra with result code 1
            // and closes the list; the intent is never started and only carries the result data.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BankAdapter.getAdapterContext(BankAdapter.this), V9UkWalletWithdrawPersonActivity.class);
                    intent.putExtra("bank", bank);
                    setResult(1, intent);
                    finish();
                    Log.i("TAG", String.valueOf(bank.getId()));
                }
            });

            return convertView;

        }


        public class ViewHolder {
            public TextView nameView, accountView,
                    typeView;
            public ImageView selectView;
            public RelativeLayout rootLayout;
        }

        /**
         * 提供了一个静态方法供外部调用
         */
        public static Context getAdapterContext(BankAdapter bankAdapter) {
            return bankAdapter.context;
        }

    }


    /**
     * 提供了一个静态方法供外部调用
     */
    public static BankAdapter getAdapter(V9UkWalletBankListActivity bankList) {
        return bankList.adapter;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static ProgressBar getProgressBar(V9UkWalletBankListActivity bankList) {
        return bankList.progressBar;
    }


    /**
     * 提供了一个静态方法供外部调用
     */
    public static TextView getHintView(V9UkWalletBankListActivity bankList) {
        return bankList.hintView;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static Context getActivityContext(V9UkWalletBankListActivity me) {
        return me.context;
    }

    /**
     * 提供了一个静态方法供外部调用
     */
    public static void loadBanks(V9UkWalletBankListActivity bankList, JSONArray jsonArray) {
        bankList.parseBanks(jsonArray);
    }

    public static String getDateToString(Date time) {
        // Formats the date as year-month-day in the fixed UTC+8 zone, so the device's zone does
        // not matter; e.g. 20:00 UTC on one day prints as the next day because it is 04:00 in
        // UTC+8.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(time);
    }

}
