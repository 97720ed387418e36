/*
 * Lists ActivityLive items with a cover from the Universal Image Loader, a title, a start date in
 * Chinese month and day form, and a join label. A tap first passes the network and guest checks
 * and records a COURSE_DETAIL event. It then sends the current user id to the server through an
 * AuthRequest. Only a success code in the reply leads on: the returned token_key and token_value
 * go with the live's link and title to V9XiaoeWebViewActivity. The page therefore opens later from
 * the request callback, not from the click itself.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;
import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;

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

public class LiveAdapter2 extends RecyclerView.Adapter<LiveAdapter2.LiveViewHolder> {
    /**
     * Held by reference; the host changes it and then notifies the adapter.
     */
    public List<ActivityLive> liveList;
    public Context context;
    /**
     * Used by displayImage in onBindViewHolder: a loading drawable while fetching, a placeholder
     * for an empty URI or a failed load, and caching in memory and on disk.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    public LiveAdapter2(Context context,List<ActivityLive> liveList) {
        this.context = context;
        this.liveList = liveList;
        // 初始化图片加载选项
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Static accessor that the click listener and the request callbacks use to reach the context.
     */
    public static Context getContext(LiveAdapter2 adapter) {
        return adapter.context;
    }

    public static class LiveViewHolder extends RecyclerView.ViewHolder {
        public RoundHomeImgView coverView;
        public TextView titleView;
        public TextView dateView;
        public TextView playView;

        public LiveViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            coverView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            // date_tv and play_tv are looked up in v9_xx_live_pre_item together with the title and
            // the cover.
            dateView  = (TextView)itemView.findViewById(R.id.date_tv);

            playView = (TextView)itemView.findViewById(R.id.play_tv);
        }
    }

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.v9_xx_live_pre_item, parent, false);
        return new LiveViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, int position) {
        ActivityLive live = liveList.get(position);
        // The shared ImageLoader uses the options built in the constructor, so an empty or failed
        // cover shows the placeholder.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(live.getCover(), holder.coverView, imageOptions);

        holder.titleView.setText(live.getTitle());
        // getStartdate() goes through DateUtils.formatMonthDayChinese, and that helper decides the
        // text that is shown.
        holder.dateView.setText(DateUtils.formatMonthDayChinese(live.getStartdate()));
        // Every row shows the same join label, whatever the state of the live.
        holder.playView.setText(context.getString(R.string.xx_live_joinnow));


        holder.itemView.setTag(position);
        // A new listener on each bind captures this row's live, replacing the one a recycled
        // holder kept from its previous item.
        holder.itemView.setOnClickListener(createClickListener(live));
    }

    @Override
    public int getItemCount() {
        return liveList.size();
    }


    /**
     * 点击列表每一行的事件处理
     *
     */
    private View.OnClickListener createClickListener(ActivityLive live) {
        // Each failed check returns before the event and the login request.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the no_network toast is shown and the tap ends.
                if (!NetworkUtils.isNetworkAvailable(getContext(LiveAdapter2.this))) {
                    Toast.makeText(getContext(LiveAdapter2.this),getContext(LiveAdapter2.this).getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
                    return;
                }
                // Guests get the login warning and are sent to V9LoginByWxActivity.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(LiveAdapter2.this),getContext(LiveAdapter2.this).getResources().getString(R.string.activity_login_warning) , Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(LiveAdapter2.this), V9LoginByWxActivity.class);
                    getContext(LiveAdapter2.this).startActivity(intent);
                    return;
                }
                // Event segmentation: appVersion is "Android" plus CrashApplication.version, so
                // version 5.2 gives "Android5.2", and appPlat is always "Android".
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");

                // Recorded before the login request, so the event is counted even when the login
                // later fails.
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", map, 1);
                try {
                    // Only exceptions thrown while the request is being set up reach this catch;
                    // the reply is handled later in the callbacks of joinLive.
                    openLive(LiveAdapter2.this, live);
                }catch (Exception e){
                }
            }
        };
    }
    /**
     * 切换到直播的授权页面
     *
     * @param adapter
     * @param live
     */
    public static void openLive(LiveAdapter2 adapter, ActivityLive live) {
        // Static entry point that delegates to the given adapter's private joinLive.
        adapter.joinLive(live);
    }

    /**
     * 向小鹅回传用户信息
     *
     * @param live
     */
    private void joinLive(ActivityLive live) {
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        // The endpoint goes through UrlBuilder.appendAppParams before it is used.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        Map map = new HashMap();
        // The only posted field is user_id, the current uid from CrashApplication turned into a
        // string.
        map.put("user_id",String.valueOf(CrashApplication.getInstance().getUid()));
        // Creates an anonymous AuthRequest with the adapter's context, the URL, a tag, the
        // parameter map and fixed further arguments; its callbacks run when the reply or an error
        // arrives.
        new AuthRequest(this.context, 1, url, "ajaxXiaoeLogin", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Every request error is reported with the same no_network toast used for the
                // offline case.
                Toast.makeText(LiveAdapter2.getContext(LiveAdapter2.this),LiveAdapter2.getContext(LiveAdapter2.this).getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String string) {
                Log.i("xiaoe_result_post=", "response received");
                try {
                    JSONObject jo = new JSONObject(string);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Code 0 means success here; for any other code the server's msg text is shown
                    // as a toast.
                    if (0 == jo.getInt("code")) {
                        // data must hold both token_key and token_value; if either is missing,
                        // getString throws and the catch below only prints the trace.
                        JSONObject dataObject = jo.getJSONObject("data");
                        String token_key = dataObject.getString("token_key");
                        String token_value = dataObject.getString("token_value");
                        Intent intent = new Intent(LiveAdapter2.getContext(LiveAdapter2.this),V9XiaoeWebViewActivity.class);
                        // The live captured from the click supplies the page URL and the title.
                        intent.putExtra("url", live.getLinkUrl());
                        intent.putExtra("title", live.getTitle());
                        intent.putExtra("token_key", token_key);
                        intent.putExtra("token_value", token_value);

                        LiveAdapter2.getContext(LiveAdapter2.this).startActivity(intent);
                    } else {
                        Toast.makeText(LiveAdapter2.getContext(LiveAdapter2.this),jo.getString("msg") , Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures, including a reply without code, only print a stack trace and
                    // open nothing.
                    e.printStackTrace();
                }
            }
        };
    }
}
