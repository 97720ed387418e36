/*
 * Shows ActivityLive items in a RecyclerView list with a cover and title, and on tap opens the
 * live link in V9XiaoeWebViewActivity after an account login request. Binding and listener setup
 * follow the same sequence as the other home list adapters. On a tap the network and guest checks
 * run first, then a COURSE_DETAIL analytics event is recorded, then openLive calls loginXiaoe.
 * loginXiaoe sends a POST with the user's uid. The web view is started only from the success
 * callback, and only when the response code is 0, with the returned token key and value passed
 * along. A failed login shows the server message, while a parse failure or request error gives the
 * user no feedback.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;
import com.bumptech.glide.Glide;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONObject;

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveViewHolder> {

    public Context context;
    public List<ActivityLive> items;
    public DisplayImageOptions imageOptions;

    public LiveAdapter(Context context, List<ActivityLive> items) {
        this.context = context;
        this.items = items;

        // Universal Image Loader options: the loading drawable while fetching, the placeholder for
        // empty or failed addresses, and caching in both memory and disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, which RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_home_live_item, parent, false);
        return new LiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, int position) {
        ActivityLive item = items.get(position);

        // Glide replaces any pending load on this view, so recycled rows show their own item's
        // cover.
        Glide.with(context).load(item.getCover()).into(holder.coverView);

        holder.titleView.setText(item.getTitle());

        // The tag and a fresh per-item listener are set on every bind because rows are reused for
        // other positions.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(buildClickListener(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final View.OnClickListener buildClickListener(final ActivityLive item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked before anything else, so offline taps neither record the event nor send
                // a login request.
                if (!NetworkUtils.isNetworkAvailable(getContext(LiveAdapter.this))) {
                    Toast.makeText(getContext(LiveAdapter.this), getContext(LiveAdapter.this).getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guests see the login warning and are sent to WeChat login, and no event is
                // recorded for them.
                if(CrashApplication.isGuester()){
                    Toast.makeText(getContext(LiveAdapter.this),
                            getContext(LiveAdapter.this).getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(LiveAdapter.this), V9LoginByWxActivity.class);
                    getContext(LiveAdapter.this).startActivity(intent);
                } else {

                    // Event segmentation for Countly. For example, a CrashApplication.version of
                    // 5.2 is recorded as appVersion Android5.2.
                    Map<String, Object> segmentation = new HashMap<>();

                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");

                    // The event is recorded with count 1 before the login request, so it is
                    // counted even when the login later fails.
                    Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);

                    // This catch covers only exceptions thrown while the request is being set up.
                    // Failures inside the response callbacks are handled there.
                    try{
                        openLive(LiveAdapter.this, item);
                    }catch (Exception e){
                        Log.e("LiveAdapter", "Failed to open live", e);
                    }
                }

            }
        };
    }

    public static Context getContext(LiveAdapter adapter) {
        return adapter.context;
    }

    public static class LiveViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public RoundHomeImgView coverView;

        public TextView dateView;

        public TextView playCountView;
        public LiveViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_tv);
            coverView = itemView.findViewById(R.id.photo_iv);
            dateView = itemView.findViewById(R.id.date_tv);
            playCountView = itemView.findViewById(R.id.play_tv);
        }
    }


    /**
     * Static entry point used by the click listener, which delegates to the adapter's loginXiaoe
     * for the given item.
     */
    public static void openLive(LiveAdapter adapter, ActivityLive item){
        adapter.loginXiaoe(item);
    }
    /**
     * Builds an authenticated POST whose callbacks decide whether the live page opens. Nothing
     * here navigates directly.
     */
    public final void loginXiaoe(final ActivityLive item){

        Log.i("xiaoe_login_init","ajaxXiaoeLogin");
        String loginUrl = "https://api.app-host.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
        // The endpoint is passed through UrlBuilder.appendAppParams before use.
        loginUrl = UrlBuilder.appendAppParams(loginUrl);
        Map<String,String> params = new HashMap<>();
        // The only form parameter is the current user's uid, converted to a string.
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        // The request uses the adapter's context and the tag ajaxXiaoeLogin, and the anonymous
        // subclass supplies onSuccess and onError.
        new AuthRequest(context, Request.Method.POST, loginUrl, "ajaxXiaoeLogin", params, "", false) {

            @Override
            public void onSuccess(String response) {
                // The response carries the login token, so it is not written to the log
                Log.i("xiaoe_result_post=", "response received");

                try {
                    JSONObject resultObj = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Only code 0 counts as success. Any other code shows the server's msg field
                    // as a toast.
                    if (resultObj.getInt("code") == 0) {
                        // The token key and value are read from the data object. A missing field
                        // throws and is handled by the catch below, so nothing opens.
                        JSONObject jsonData = resultObj.getJSONObject("data");
                        String token_key = jsonData.getString("token_key");
                        String token_value = jsonData.getString("token_value");

                        Intent intent = new Intent(getContext(LiveAdapter.this), V9XiaoeWebViewActivity.class);
                        // The web view gets the item's link and title plus both token parts under
                        // the extras token_key and token_value.
                        intent.putExtra("url", item.getLinkUrl());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("token_key", token_key);
                        intent.putExtra("token_value", token_value);
                        getContext(LiveAdapter.this).startActivity(intent);
                    } else {
                        Toast.makeText(getContext(LiveAdapter.this), resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Request errors are only printed, and no toast or retry follows.
                error.printStackTrace();
            }
        };
    }
}
