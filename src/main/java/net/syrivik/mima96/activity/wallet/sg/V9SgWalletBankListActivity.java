/*
 * Shows the signed-in member's saved bank cards in a list and lets the user pick one to hand back
 * to whoever started this screen. Each time the screen resumes, loadBankList fetches the list from
 * the server. On success, parseBanks refills the banks list, which the inner adapter holds as the
 * same object, and the adapter is then told to redraw. Tapping a row returns that card with result
 * code 1 and closes the screen, while the add row opens the personal card entry screen. The
 * spinner and loading text are made visible in initView and hidden once loading ends.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

public class V9SgWalletBankListActivity extends Activity {

    /**
     * The same list object is handed to BankAdapter in initView. It is only cleared and refilled,
     * never reassigned, so the adapter always sees the current entries.
     */
    public List<UserBank> banks = new ArrayList<UserBank>();
    public BankAdapter adapter;
    public ImageButton backButton;
    public ListView bankListView;
    public TextView loadingTextView;
    public ProgressBar progressBar;
    public Context context;
    public LayoutInflater inflater;
    public int memberId;
    public LinearLayout addLayout;
    /**
     * Id of the card to mark as selected, read from the "bank_id" extra. It is 0 when the extra is
     * absent, so in that case only a card whose id is 0 gets the mark.
     */
    public int bankId;

    /**
     * Static accessors like this one let the anonymous request and click callbacks reach the
     * activity's fields.
     */
    public static BankAdapter getAdapter(V9SgWalletBankListActivity activity) {
        return activity.adapter;
    }

    public static ProgressBar getProgressBar(V9SgWalletBankListActivity activity) {
        return activity.progressBar;
    }

    public static TextView getLoadingTextView(V9SgWalletBankListActivity activity) {
        return activity.loadingTextView;
    }

    public static Context getContext(V9SgWalletBankListActivity activity) {
        return activity.context;
    }

    public static Context getContext(BankAdapter bankAdapter) {
        return bankAdapter.context;
    }

    public static void populateBanks(V9SgWalletBankListActivity activity, JSONArray jsonArray) {
        activity.parseBanks(jsonArray);
    }

    /**
     * Formats the calendar day in the fixed GMT+08:00 zone whatever the device zone is. For
     * example, an instant at 20:00 UTC prints as the following day.
     */
    public static String getDateToString(Date date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_bank_list);
        StatusBarHelper.setStatusBar(this, true);
        // Read once per creation and used as the last path segment of every list URL built in
        // loadBankList.
        memberId = CrashApplication.getInstance().getMemberId();
        inflater = LayoutInflater.from(this);
        bankId = getIntent().getIntExtra("bank_id", 0);
        // Must be set before initView, because the adapter is constructed there with this context
        // and later inflates rows from it.
        context = this;
        initView();
        bindEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not only on create, means a card added through the add row's
        // screen shows up on return. parseBanks clears first, so repeated loads do not stack
        // entries.
        loadBankList();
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

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(V9SgWalletBankListActivity.this), V9SgWalletAddPersonCardActivity.class);
                // Flag 1 is the same value the bind-card screen sends on its personal path.
                intent.putExtra("flag" , 1);
                startActivity(intent);
            }
        });
    }

    public final void loadBankList() {
        // The member id is appended to the path, then UrlBuilder adds the app's common parameters.
        String url = UrlBuilder.appendAppParams("https://api.example/apiv3/sg/app/fc/user/bank/list/" + memberId);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                getProgressBar(V9SgWalletBankListActivity.this).setVisibility(View.GONE);
                getLoadingTextView(V9SgWalletBankListActivity.this).setVisibility(View.VISIBLE);
                getLoadingTextView(V9SgWalletBankListActivity.this).setText(getString(R.string.error_warning));
            }

            @Override
            public void onSuccess(String response) {
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    // Only code 0 counts as success, and the cards are read from data.list.
                    if(code==0){
                        obj = obj.getJSONObject("data");
                        JSONArray jsonArray = obj.getJSONArray("list");
                        populateBanks(V9SgWalletBankListActivity.this, jsonArray);
                        // Needed after parseBanks, because the adapter's list was changed directly
                        // and the ListView would otherwise keep drawing the old rows.
                        getAdapter(V9SgWalletBankListActivity.this).notifyDataSetChanged();
                    }else{
                        // A non-zero code hides both indicators and toasts the server's own
                        // message. The list keeps whatever it showed before.
                        getProgressBar(V9SgWalletBankListActivity.this).setVisibility(View.GONE);
                        getLoadingTextView(V9SgWalletBankListActivity.this).setVisibility(View.GONE);
                        Toast.makeText(getContext(V9SgWalletBankListActivity.this), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A malformed body or missing key lands here. The loading text keeps its
                    // current visibility but now shows the error message.
                    e.printStackTrace();
                    getProgressBar(V9SgWalletBankListActivity.this).setVisibility(View.GONE);
                    getLoadingTextView(V9SgWalletBankListActivity.this).setText(getString(R.string.error_warning));
                }
            }
        };
    }

    /**
     * Refills banks in place and skips entries that UserBank equality reports as already present.
     * An empty array clears the list and hides the spinner and loading text too. A failure
     * partway keeps the entries added so far, and the exception is only printed.
     */
    public final void parseBanks(JSONArray jsonArray) {
        int sum;
        try {
            banks.clear();
            ObjectMapper mapper = new ObjectMapper();
            // JSON fields that UserBank does not declare are skipped instead of making that entry
            // fail to parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
            sum = jsonArray.length();
            UserBank userBank;
            if(jsonArray.length() > 0) {
                for(int i=0; i<sum; i++) {
                    userBank = mapper.readValue(jsonArray.getJSONObject(i).toString(), UserBank.class);
                    if(!banks.contains(userBank)) {
                        banks.add(userBank);
                    }
                }
            }
            // Reached only when every entry parsed; after an exception the spinner and loading
            // text stay as they were.
            getProgressBar(this).setVisibility(View.GONE);
            getLoadingTextView(this).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView(){
        backButton = (ImageButton)findViewById(R.id.back_btn);
        bankListView = (ListView)findViewById(R.id.bank_lv);
        progressBar = (ProgressBar)findViewById(R.id.bank_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        loadingTextView = (TextView)findViewById(R.id.bank_tv);
        loadingTextView.setVisibility(View.VISIBLE);
        loadingTextView.setText(getString(R.string.address_book_loading_pleas_wait));
        adapter = new BankAdapter(context, banks);
        bankListView.setAdapter(adapter);
        addLayout = (LinearLayout)findViewById(R.id.add_ll);
    }

    public class BankAdapter extends BaseAdapter {
        public Context context;
        public List<UserBank> banks;

        public BankAdapter(Context context, List<UserBank> banks) {
            this.context = context;
            this.banks = banks;
        }

        @Override
        public UserBank getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row inflates the item layout and caches its child views in
            // a ViewHolder stored as the tag, and a reused row reads that holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_bank_item, null);
                viewHolder = new ViewHolder();
                viewHolder.selectIcon = (ImageView)convertView.findViewById(R.id.select);
                viewHolder.nameText = (TextView)convertView.findViewById(R.id.name_tv);
                viewHolder.accountText = (TextView)convertView.findViewById(R.id.account_tv);
                viewHolder.typeText = (TextView)convertView.findViewById(R.id.type_tv);
                viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final UserBank bank = banks.get(position);
            String account = bank.getAccount();
            // Keeps only the last four characters, so the account needs at least four or substring
            // throws. For example, "123456789" is shown as "**** **** **** 6789".
            String accountTail = account.substring(account.length() - 4);
            viewHolder.nameText.setText(bank.getBankOpen());
            viewHolder.accountText.setText("**** **** **** " + accountTail);
            // A fixed label appears only for sign type "2". Any other value, including null, hides
            // the label so a recycled row does not keep it.
            if("2".equals(bank.getSignType())) {
                String typeStr = "2".equals(bank.getSignType()) ? "对公" : "";
                viewHolder.typeText.setText(typeStr);
                viewHolder.typeText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.typeText.setVisibility(View.GONE);
            }

            // Compares against the id passed in; both branches set visibility so recycled rows
            // never keep a stale check mark.
            if(bankId == bank.getId()) {
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectIcon.setVisibility(View.GONE);
            }

            // The listener is set on every bind, replacing a recycled row's old one so it captures
            // this position's bank.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(BankAdapter.this), V9SgWalletWithdrawPersonActivity.class);
                    intent.putExtra("bank",bank);
                    // The intent is never started; it only carries the chosen bank back to the
                    // caller with result code 1. Passing it as an extra requires UserBank to be
                    // Serializable or Parcelable.
                    setResult(1,intent);
                    finish();
                    // finish only schedules closing, so this log line still runs.
                    Log.i("TAG",String.valueOf(bank.getId()));
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView nameText;
            public TextView accountText;
            public TextView typeText;
            public ImageView selectIcon;
            public RelativeLayout container;
        }

    }
}
