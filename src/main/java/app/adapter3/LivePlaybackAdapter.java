/*
 * Binds live playback entries to list rows and turns a tap into a logged-in web view session.
 * getView reuses row views through LiveViewHolder, fills title, start date, cover and play label,
 * and attaches a click listener built by createLiveClickListener for that row's entry. The
 * listener stops on no network or a guest session, records a Countly event, then calls
 * openXiaoeLive. openXiaoeLive posts a login for the current user id and, on a zero response code,
 * opens V9XiaoeWebViewActivity with the entry's link, title and the returned token pair.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.common.DateUtils;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONObject;

public class LivePlaybackAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    public List<ActivityLive> list = new ArrayList<ActivityLive>();
    public Context context;
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener itemCallback;
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    public boolean enableDetail = true;

    /**
     * The adapter keeps the caller's list reference rather than a copy, so rows reflect whatever
     * that list holds when the view is next asked to redraw.
     */
    public LivePlaybackAdapter(final Context context, List<ActivityLive> list, boolean enableDetailPharam) {
        super();
        this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        this.itemCallback = new FadeInDisplayListener();
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.enableDetail = enableDetailPharam;
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }


    /**
     * Each call returns a fresh listener capturing one entry; the checks run network first, then
     * guest session, so an offline guest sees only the network toast and is not sent to login.
     */
    public final View.OnClickListener createLiveClickListener(final ActivityLive live, final String from) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guests get a warning toast and are sent to V9LoginByWxActivity instead of
                // opening the live page.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }

                // The COURSE_DETAIL event is counted once per tap that passes both checks, before
                // the login request is made, so it is recorded even if that request later fails.
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);

                try {
                    openXiaoeLive(live);
                } catch (Exception e) {

                }
            }
        };
    }

    /**
     * Exchanges the current user id for a token pair from the server, then opens the live link
     * inside V9XiaoeWebViewActivity; the reply is handled in the overridden callbacks, and request
     * errors are only printed.
     */
    public final void openXiaoeLive(ActivityLive live) {

        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");

        String apiUrl = "https://api.appserver.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
        // UrlBuilder adds the app's common query parameters to the base endpoint before the
        // request is built.
        apiUrl = UrlBuilder.appendAppParams(apiUrl);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));

        new AuthRequest(context, Request.Method.POST, apiUrl, "ajaxXiaoeLogin", params, "", false) {
            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String jsonRs) {
                Log.i("xiaoe_result_post=", "response received");
                JSONObject json = null;
                try {
                    json = new JSONObject(jsonRs);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = json.getInt("code");

                    // A code of 0 means data carries token_key and token_value; if data or either
                    // key is absent, getJSONObject or getString throws, the catch below prints it
                    // and no page opens.
                    if (code==0){
                        JSONObject result = json.getJSONObject("data");

                        String token_key = result.getString("token_key");
                        String token_value = result.getString("token_value");

                        Intent intent = new Intent(context, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", live.getLinkUrl());
                        intent.putExtra("title", live.getTitle());
                        intent.putExtra("token_key", token_key);
                        intent.putExtra("token_value", token_value);
                        context.startActivity(intent);
                    } else {
                        // Any other code shows the server's msg text as a toast; a reply without
                        // msg throws and is only printed.
                        String msg = json.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Caches the row's child views, looked up once when the row is inflated, so recycled rows skip
     * repeated findViewById calls.
     */
    public static class LiveViewHolder {
        public View itemView;

        public RoundHomeImgView photoView;
        public TextView titleView;
        public TextView dateView;
        public TextView playView;
        public LinearLayout detailLayout;

        public LiveViewHolder(View itemView) {
            this.itemView = itemView;
            photoView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            dateView = (TextView) itemView.findViewById(R.id.date_tv);
            playView = (TextView) itemView.findViewById(R.id.play_tv);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.toDetail);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LiveViewHolder holder = null;
        // A null view means a new row is inflated and its holder stored as the tag; otherwise the
        // holder from an earlier inflation is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.v9_xx_live_playback_item, parent, false);
            holder = new LiveViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (LiveViewHolder) view.getTag();
        }
        // With an empty list the row is returned without binding.
        if (list.size() > 0) {
            ActivityLive live = list.get(position);
            holder.titleView.setText(live.getTitle());
            holder.dateView.setText(DateUtils.formatMonthDayChinese(live.getStartdate()));

            /**
             * 2.2 写入头像
             * 头像的url地址
             */
            com.bumptech.glide.Glide.with(context)
                    .load(live.getCover())
                    .into(holder.photoView);

            holder.playView.setText(context.getString(R.string.xx_live_play));
            // The listener is replaced on each bind so a recycled row opens the entry now at its
            // position, not the one it showed before.
            holder.detailLayout.setOnClickListener(createLiveClickListener(live, "home"));

        }
        return view;
    }

}
