/*
 * A RecyclerView adapter for ActivityLive rows, each showing a Glide-loaded cover, the title, a
 * formatted start date and the fixed xx_live_back label. A row tap checks the network, sends
 * guests to the login screen, records a Countly COURSE_DETAIL event and calls loginXiaoe. That
 * method posts the user's id to a login endpoint. When the reply's code is 0, it opens
 * V9XiaoeWebViewActivity with the item's link, title, token_key and token_value; otherwise it
 * shows the reply's msg. The web view starts only from inside the success callback, after the
 * reply has arrived.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONObject;

/**
 * 直播回放列表适配器
 */
public class LivePlaybackAdapter2 extends RecyclerView.Adapter<LivePlaybackAdapter2.LivePlaybackHolder> {
    public Context context;
    /**
     * The caller's list is held by reference, so changes to it show after the adapter is notified.
     */
    public List<ActivityLive> liveList;
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    //构造函数，用于传递数据集和上下文
    public LivePlaybackAdapter2(Context context, List<ActivityLive> liveList) {
        this.context = context;
        this.liveList = liveList;

        // 初始化图片显示选项
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @NonNull
    @Override
    public LivePlaybackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as LiveAdapter, so the holder finds the same view ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_xx_live_playback_item, parent, false);
        return new LivePlaybackHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LivePlaybackHolder holder, int position) {
        // RecyclerView supplies a position from 0 to getItemCount() - 1.
        ActivityLive livePlayback = liveList.get(position);

        // 加载图片
        com.bumptech.glide.Glide.with(context).load(livePlayback.getCover()).into(holder.coverView);
        holder.titleTv.setText(livePlayback.getTitle());
        holder.dateTv.setText(DateUtils.formatMonthDayChinese(livePlayback.getStartdate()));
        // The label is fixed to xx_live_back; this adapter has no join variant.
        holder.playTv.setText(context.getString(R.string.xx_live_back));
        holder.itemView.setTag(position);
        // Each bind makes a new listener that captures this row's item. The tag holds the
        // bind-time position, and the listener does not read it.
        holder.itemView.setOnClickListener(buildClickListener(livePlayback));

    }

    @Override
    public int getItemCount() {
        return liveList.size();
    }

    private View.OnClickListener buildClickListener(final ActivityLive liveItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check, then the guest check; each shows a toast and returns before
                // the event and the request.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CrashApplication.isGuester()){
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                // The event is recorded with count 1 before the login request is sent.
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation,1);
                // An exception while starting the request ends the tap here with nothing shown to
                // the user.
                try {
                    loginXiaoe(liveItem);
                }catch(Exception e){

                }


            }
        };
    }

    /**
     * Reached only from the row listener, after its checks have passed.
     */
    private void loginXiaoe(ActivityLive liveitem){
        Log.i("xiaoe_login_init","ajaxXiaoeLogin");
        String address=UrlBuilder.appendAppParams("https://api.app.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        final Map<String, String> params1 = new HashMap<String, String>();
        // The uid is sent in its string form under user_id; for example, 1024 becomes "1024".
        String userId =String.valueOf(CrashApplication.getInstance().getUid());
        params1.put("user_id", userId);
        // The request object is not kept; the reply arrives through the onSuccess and onError
        // overrides.
        new AuthRequest(this.context, 1, address,"ajaxXiaoeLogin",params1,"",false){
            @Override
            public void onSuccess(String json){
                // 响应含登录令牌，不记录其内容
                Log.i("xiaoe_result_post=", "response received");
                try {
                    JSONObject jsonObject = new org.json.JSONObject(json);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Code 0 means success, and data must hold token_key and token_value; any
                    // other code shows the reply's msg.
                    if (jsonObject.getInt("code")==0) {
                        JSONObject xiaoeObject = jsonObject.getJSONObject("data");
                        String token_key = xiaoeObject.getString("token_key");
                        String token_value = xiaoeObject.getString("token_value");
                        // LivePlaybackAdapter2.this.context explicitly names the adapter's field
                        // from inside the anonymous request subclass.
                        Intent xiaoeIntent  = new Intent(LivePlaybackAdapter2.this.context, V9XiaoeWebViewActivity.class);
                        xiaoeIntent.putExtra("url", liveitem.getLinkUrl());
                        xiaoeIntent.putExtra("title", liveitem.getTitle());
                        xiaoeIntent.putExtra("token_key",token_key);
                        xiaoeIntent.putExtra("token_value",token_value);
                        LivePlaybackAdapter2.this.context.startActivity(xiaoeIntent);
                    }else{
                        String message=jsonObject.getString("msg");
                        Toast.makeText(LivePlaybackAdapter2.this.context,message,Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    // A missing key or malformed JSON lands here, so no activity opens and no
                    // toast is shown.
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error) {
                // Request errors are only printed, and the user gets no message.
                error.printStackTrace();
            }
        };
    }
    /**
     * Finds the row's views once per inflated row, so binding only sets their contents.
     */
    public static class LivePlaybackHolder extends RecyclerView.ViewHolder {
        public TextView titleTv, dateTv,playTv;
        public RoundHomeImgView coverView;

        public LivePlaybackHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            coverView = itemView.findViewById(R.id.photo_iv);
            dateTv = itemView.findViewById(R.id.date_tv);
            playTv = itemView.findViewById(R.id.play_tv);

        }
    }
}
