/*
 * Shows the signed-in member's saved bank accounts and hands the tapped one back to the calling
 * screen. onCreate reads the member id from the application and the preselected "bank_id" from the
 * intent. It then builds the views and an adapter that shares the activity's banks list. onResume
 * runs fetchBanks, so the list reloads whenever the screen comes back to the front, including
 * after returning from the add-card screen. A successful response is parsed into UserBank objects
 * in place, and tapping a row sets result code 1 with that bank as the "bank" extra and closes the
 * screen.
 */
package net.syrivik.mima96.activity.wallet.tw;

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

public class V9TwWalletBankListActivity extends Activity {

    private Context context;
    private int bankId;
    private int memberId;
    private ImageButton backButton;
    private ProgressBar progressBar;
    private ListView listView;
    private TextView loadingText;
    private LinearLayout addLayout;
    private BankAdapter adapter;
    private LayoutInflater inflater;
    /**
     * The adapter holds this same list instance, so parseBanks must clear and refill it rather
     * than assign a new list, or the adapter would keep showing the old rows.
     */
    private List<UserBank> banks = new ArrayList<UserBank>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bank_list);
        StatusBarHelper.setStatusBar(this,true);
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(V9TwWalletBankListActivity.this);
        Intent intent = getIntent();
        // With no "bank_id" extra this is 0, so a row is checked only if a bank's id is 0.
        bankId = intent.getIntExtra("bank_id", 0);
        context = V9TwWalletBankListActivity.this;
        initView();
        bindEvents();
    }

    /**
     * Formats the day in UTC+8 whatever the device time zone is. For example, an instant at 20:00
     * UTC gives the next calendar day here.
     */
    public static String getDateToString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.bank_lv);
        progressBar = (ProgressBar) findViewById(R.id.bank_progressBar);
        // The spinner and the "please wait" text stay up until parseBanks reads the list, or a
        // request fails.
        progressBar.setVisibility(View.VISIBLE);
        loadingText = (TextView) findViewById(R.id.bank_tv);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.address_book_loading_pleas_wait));
        // The adapter is built before any data arrives, so the list starts empty and is filled
        // later by parseBanks followed by notifyDataSetChanged.
        adapter = new BankAdapter(context, banks);
        listView.setAdapter(adapter);

        addLayout = (LinearLayout) findViewById(R.id.add_ll);
    }


    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Flag 1 is passed to the add screen. A card added there shows up here because onResume
        // fetches the list again on return.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9TwWalletAddPersonCardActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The fetch is here rather than in onCreate so that the list is requested on first display
        // and on every return to this screen.
        fetchBanks();
    }

    private void fetchBanks() {

        // The member id is the last path segment; the URL then goes through
        // UrlBuilder.appendAppParams before being used.
        String url = "https://api.service.example/apiv3/tw/app/fc/user/bank/list/" + memberId;
        url = UrlBuilder.appendAppParams(url);

        // The request object is not kept. Only its two callbacks touch this activity, updating the
        // spinner, the loading text and the list.
        new AuthRequest(context, com.android.volley.Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError Error) {
                Error.printStackTrace();
                // The error text replaces the loading text, and the text view is shown again.
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(V9TwWalletBankListActivity.this.getString(R.string.error_warning));
            }

            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject jo = new JSONObject(response);

                    int code = jo.getInt("code");

                    // Only code 0 is treated as success. Any other code hides both loading views
                    // and shows the server's "message" as a toast, leaving whatever rows were
                    // already in the list.
                    if (code == 0) {

                        JSONObject data = jo.getJSONObject("data");
                        JSONArray listArr = data.getJSONArray("list");
                        parseBanks(listArr);
                        // The notify call comes after parseBanks has refilled the shared list, so
                        // the ListView redraws with the new rows.
                        adapter.notifyDataSetChanged();

                    } else {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        Toast.makeText(context, jo.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A body that is not JSON, or lacks "code", "data" or "list", ends here. The
                    // spinner is hidden and the error text replaces the loading text.
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    loadingText.setText(V9TwWalletBankListActivity.this.getString(R.string.error_warning));
                }
            }
        };
    }

    /**
     * Rebuilds the shared list by mapping each JSON object to a UserBank with Jackson, skipping
     * any bank that UserBank.equals reports as already present. The loading views are hidden only
     * after every element maps. If one element throws, the rows read so far stay in the list and
     * the spinner stays up.
     */
    private void parseBanks(JSONArray arr) {

        try {
            banks.clear();
            ObjectMapper mapper = new ObjectMapper();
            // Fields in the response that UserBank lacks are ignored instead of failing the whole
            // mapping.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int len = arr.length();
            // An empty array leaves the list empty and still hides the loading views, so the
            // screen shows an empty list.
            if (arr.length() > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject student = arr.getJSONObject(i);
                    String message = student.toString();
                    UserBank bank = mapper.readValue(message, UserBank.class);
                    if (!banks.contains(bank)) {
                        banks.add(bank);
                    }
                }
            }
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This is an inner, non-static class, so it can read the activity's bankId and call setResult
     * and finish. Its banks field is the activity's own list.
     */
    public class BankAdapter extends BaseAdapter {

        private Context context;
        private List<UserBank> banks;

        public BankAdapter(Context context, List<UserBank> users) {
            this.context = context;
            this.banks = users;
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
            // The item id is just the position, so it is not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // A new row view is inflated only when none is being recycled. Its child views are
            // cached in a ViewHolder on the tag so that reused rows skip findViewById.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bank_item, null);
                holder = new ViewHolder();
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
                holder.bankNameText = (TextView) convertView.findViewById(R.id.name_tv);
                holder.accountText = (TextView) convertView.findViewById(R.id.account_tv);
                holder.typeText = (TextView) convertView.findViewById(R.id.type_tv);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final UserBank bank = banks.get(position);

            // Only the last four digits of the account are shown
            String accountTail = bank.getAccount().substring(bank.getAccount().length() - 4);

            holder.bankNameText.setText(bank.getBankOpen());
            // For example, account "6222001234567890" gives tail "7890" and is shown as "**** ****
            // **** 7890".
            holder.accountText.setText("**** **** **** " + accountTail);

            // Only signType "2" shows the type label; any other value hides it. Both branches set
            // visibility because a recycled row keeps its previous state.
            if ("2".equals(bank.getSignType())) {
                holder.typeText.setText("2".equals(bank.getSignType()) ? "对公" : "");
                holder.typeText.setVisibility(View.VISIBLE);
            } else {
                holder.typeText.setVisibility(View.GONE);
            }
            // The check mark goes only on the row whose id equals the bankId passed in. The else
            // branch clears marks left on recycled rows.
            if (bankId == bank.getId()) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            // The listener is set again on every bind so that a recycled row returns the bank now
            // at its position, not the one it last showed.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This intent only carries the result. setResult hands it back to the caller,
                    // and the named activity is not started here.
                    Intent intent = new Intent(context, V9TwWalletWithdrawPersonActivity.class);
                    intent.putExtra("bank", bank);
                    setResult(1, intent);
                    finish();
                    Log.i("TAG", String.valueOf(bank.getId()));

                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView selectIcon;
            private TextView bankNameText;
            private TextView accountText;
            private TextView typeText;
            private RelativeLayout itemLayout;
        }


    }

    @Override protected void onStart() {
        super.onStart();
        // The Countly onStart here and the onStop below are called in pairs, following this
        // activity's start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


}
