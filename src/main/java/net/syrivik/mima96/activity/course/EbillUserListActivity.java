/*
 * Shows a keyword search for e-bill users and hands the picked user back to the calling screen.
 * The search button stores the input as keyword, clears the shared users list and calls
 * ajaxLoadList, which sends an authenticated GET request with the URL-encoded keyword. On success,
 * appendUsers parses the JSON array into users and the adapter is told to redraw. The adapter
 * wraps the same users list object, so each change the activity makes shows up after
 * notifyDataSetChanged. Tapping a row puts the user in an Intent, sets result code 2 and finishes,
 * while a request error closes the screen without setting a result here.
 */
package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MyActivity;
import net.syrivik.mima96.domain.ebill.EbillUser;

import nineimage.ImageListActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

public class EbillUserListActivity extends MyActivity {

    TextView titleView;
    RelativeLayout rootLayout;
    TextView searchButton;
    EditText searchInput;
    ListView listView;
    ProgressBar progressBar;
    /**
     * URL-encoded form of keyword, rebuilt on each load with a non-blank keyword and placed in the
     * q query parameter.
     */
    private String encodedKeyword;
    /**
     * Request address, assigned inside ajaxLoadList only when keyword is not blank, so a load must
     * follow a non-blank keyword.
     */
    private String requestUrl;

    /**
     * Same list instance the adapter reads; it is cleared and refilled in place rather than
     * replaced, so the adapter never holds an old reference.
     */
    List<EbillUser> users = new ArrayList<EbillUser>();
    private LinearLayout contentLayout;
    EbillUserListAdapter adapter;
    LayoutInflater inflater, spareInflater;
    private int index;
    private String keyword = null;

    /**
     * The activity itself, used as the Context for the request, the toasts and the result Intent;
     * the row click casts it back to Activity.
     */
    private Context context = this;

    /**
     * Set to 1 by each search; appendUsers clears the old results only when it is 1, so with 1
     * every response replaces the list.
     */
    private int page = 1;


    /**
     * Each resource lookup passes through here. When the system font scale is not 1.0, it is reset
     * on the shared Configuration and pushed back with updateConfiguration, so sp text sizes stay
     * fixed. Once the scale is 1.0, the check skips the update.
     */
    @Override
    public Resources getResources() {
        // 禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }

        return resources;
    }

    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The inflater must be set before the list draws any row, and bindListeners runs after
     * initViews because it needs the views that initViews looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebill_user_list);
        inflater = getLayoutInflater();
        initViews();
        bindListeners();
    }

    /**
     * Builds the query URL from keyword and sends it, and the callbacks below handle the reply.
     * For example, the keyword "a b" is encoded in UTF-8 as "a+b" before UrlBuilder appends the
     * app parameters.
     */
    public void ajaxLoadList() {
        if (StringUtils.isNotBlank(keyword)) {
            try {
                encodedKeyword = URLEncoder.encode(keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            requestUrl = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec2/ebill/helper/ebUserinfo?q=" + encodedKeyword);


        }
        Log.i("tag", requestUrl);
        new AuthRequest(context, Request.Method.GET, requestUrl, "ebill_user_list", false) {

            // Any request failure hides the progress bar and closes the screen without setting a
            // result here.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // The response body must be a JSON array of user objects. A parse failure
                    // hides the progress bar and shows the no-data toast.
                    JSONArray array = new JSONArray(response);
                    appendUsers(array);
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    // An empty array leaves the list that the search already cleared, and the
                    // toast tells the user that nothing matched.
                    if (array.length() == 0) {
                        Toast.makeText(context, getString(R.string.ebill_user_search_nodata), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getString(R.string.ebill_user_search_nodata), Toast.LENGTH_SHORT).show();
                }
            }
        };

    }


    /**
     * Looks up the views, attaches the adapter over users, hides the progress bar until a search
     * starts, and opens the keyboard on the search field.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.rl);
        searchInput = findViewById(R.id.search);
        searchButton = findViewById(R.id.search_btn);
        listView = findViewById(R.id.list_view);
        adapter = new EbillUserListAdapter(users);
        listView.setAdapter(adapter);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);//变为不可见并且不占用布局空间
        showSoftInputFromWindow(EbillUserListActivity.this, searchInput);//弹出软键盘

    }

    /**
     * Turns each array element back into a JSON string and maps it to EbillUser with Jackson,
     * ignoring unknown JSON fields instead of failing. A user already in the list by EbillUser's
     * equals is skipped. If one element fails to parse, the loop stops, the users added before it
     * stay, and the error is only logged.
     */
    private void appendUsers(JSONArray array) {
        try {
            if (page == 1) {
                users.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            for (int i = 0; i < array.length(); i++) {
                String json = array.getJSONObject(i).toString();
                EbillUser user = mapper.readValue(json, EbillUser.class);

                if (!users.contains(user)) {
                    users.add(user);
                }

            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    private void reserved() {

    }

    private void bindListeners() {
        searchInput.addTextChangedListener(textWatcher);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appending "" turns the Editable into a String snapshot of the field.
                keyword = (searchInput.getText() + "");
                // The old results are cleared and redrawn before the blank check, so even a blank
                // keyword empties the list.
                users.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                //关键字不能为空
                if (StringUtils.isBlank(keyword)) {
                    ToastUtil.showCenterToast(context, getString(R.string.ebill_user_search_placeholder));
                } else {
                    // 1.显示进度条
                    progressBar.setVisibility(View.VISIBLE);
                    // 2.派送异步请求
                    ajaxLoadList();
                }
            }
        });
    }

    /**
     * Adapter over the activity's users list; rows reuse inflated views through a view holder kept
     * in each view's tag.
     */
    class EbillUserListAdapter extends BaseAdapter {

        private List<EbillUser> items;


        EbillUserListAdapter(List<EbillUser> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EbillUserViewHolder holder = null;
            // A new row is inflated only when no recycled view is passed in; otherwise the holder
            // comes from the tag, which avoids findViewById on every scroll.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ebill_user_list_item, parent, false);
                holder = new EbillUserViewHolder();
                holder.nameView = convertView.findViewById(R.id.name_tv);
                holder.phoneView = convertView.findViewById(R.id.phone_tv);
                holder.accountView = convertView.findViewById(R.id.account_tv);
                convertView.setTag(holder);
            } else {
                holder = (EbillUserViewHolder) convertView.getTag();
            }

            final EbillUser user = items.get(position);

            // name
            holder.nameView.setText(user.getName());
            // phone
            holder.phoneView.setText(String.valueOf(user.getMobilephoneSimp()));
            // account
            holder.accountView.setText(user.getUsername());
            // on click
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped user goes back in a Bundle under "ebillUser", with its row index
                    // under "position". Result code 2 is what the caller receives, and finishing
                    // returns control to it at once.
                    Intent intent = new Intent(context, ImageListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putSerializable("ebillUser", (Serializable) items.get(position));
                    intent.putExtras(bundle);
                    Log.d("---position---", "" + position);
                    ((Activity) context).setResult(2, intent);
                    ((Activity) context).finish();
                }
            });

            return convertView;
        }
    }

    static class EbillUserViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView accountView;
    }

    /**
     * On its first press, not a key repeat, the back key also removes this activity from
     * ActivityStack before the default handling; other keys go straight to the default.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            ActivityStack.getInstance().finishActivity(this);

            return super.onKeyDown(i, keyEvent);
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Countly session tracking starts here and stops in onStop, matching the activity's visible
     * lifetime.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Countly SDK
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Countly SDK
        Countly.sharedInstance().onStop();
    }


    /**
     * 布局中emtext自动获取焦点并且打开软键盘
     * 可以使用如下方法
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // The field is made focusable in both modes before requestFocus, since requestFocus does
        // nothing on a view that cannot take focus. ALWAYS_VISIBLE then asks the window to show
        // the keyboard when it gains focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }
}
