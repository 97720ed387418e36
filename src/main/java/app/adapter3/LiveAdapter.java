/*
 * Feeds a list widget through BaseAdapter with ActivityLive items and reuses row views through a
 * holder kept in each view's tag. Each row shows the title, a formatted start date, a Glide-loaded
 * cover, and a label chosen by showJoin from two string resources. Tapping a row's detail area
 * checks the network, sends guests to the login screen and records a Countly event. It then calls
 * loginXiaoe, which posts the user's id to a login endpoint. A reply code of 0 opens
 * V9XiaoeWebViewActivity with the item's link, its title and the returned token_key and
 * token_value; any other code shows the reply's msg as a toast.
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

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.ArrayList;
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

//直播item adapter
public class LiveAdapter extends BaseAdapter {
    /**
     * Starts empty, but the constructor replaces it with the caller's list, held by reference.
     */
    public List<ActivityLive> liveList = new ArrayList<ActivityLive>();
    /**
     * The process-wide ImageLoader instance returned by getInstance().
     */
    public com.nostra13.universalimageloader.core.ImageLoader displayConfig = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public LayoutInflater	inflater;
    public Context context;
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Rows bound while this is true get the xx_live_join label; rows bound while it is false get
     * xx_live_back.
     */
    public boolean showJoin = true;
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener netHelper = new FadeInDisplayListener();

    public LiveAdapter(Context context, List<ActivityLive> datas, boolean showJoin) {
        this.liveList = datas;
        // The inflater is created once from the constructor's context and reused for every new
        // row.
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.showJoin = showJoin;
        // 初始化图片显示选项
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return liveList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveHolder holder = null;
        // A holder is inflated and attached only for a new row; a recycled convertView already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.v9_xx_live_playback_item, parent,false);
            holder = new LiveHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LiveHolder) convertView.getTag();
        }

        // With an empty list nothing is bound, and the row is returned as it was inflated or
        // recycled.
        if (liveList.size() > 0) {
            ActivityLive currentItemData = liveList.get(position);
            holder.titleTv.setText(currentItemData.getTitle());
            holder.dateTv.setText(DateUtils.formatMonthDayChinese(currentItemData.getStartdate()));
            com.bumptech.glide.Glide.with(context)
                    .load(currentItemData.getCover())
                    .into(holder.coverView);
            if (showJoin) {
                holder.playTv.setText(context.getString(R.string.xx_live_join));
            }else {
                holder.playTv.setText(context.getString(R.string.xx_live_back));
            }
            // Only detailLayout takes clicks, not the whole row. Each call sets a new listener,
            // replacing the recycled row's old one.
            holder.detailLayout.setOnClickListener(buildClickListener(currentItemData,"home"));
        }
        return convertView;
    }
    public final View.OnClickListener buildClickListener(final ActivityLive liveItem, String productType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check, then the guest check; each shows a toast and returns before
                // any event or request.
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
                // COURSE_DETAIL is recorded with count 1 only after both checks pass, and before
                // the login request starts.
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation,1);
                // An exception while starting the request ends the tap here with no message.
                // Otherwise the result arrives later in the request callbacks.
                try {
                    loginXiaoe(liveItem);
                }catch(Exception e){

                }


            }
        };
    }
    /**
     * Posts the current user's id and opens the web view from the success callback, so the screen
     * appears only after the reply returns.
     */
    public final void loginXiaoe(ActivityLive liveitem){
        Log.i("xiaoe_login_init","ajaxXiaoeLogin");
        String address=UrlBuilder.appendAppParams("https://api.app.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        final Map<String, String> params1 = new HashMap<String, String>();
        // The uid is sent in its string form under user_id; for example, 1024 becomes "1024".
        String userId =String.valueOf(CrashApplication.getInstance().getUid());
        params1.put("user_id", userId);
        // The request object is not kept; its outcome comes back through the onSuccess and onError
        // overrides below.
        new AuthRequest(context, 1, address,"ajaxXiaoeLogin",params1,"",false){
            @Override
            public void onSuccess(String json){
                // 响应含登录令牌，不记录其内容
                Log.i("xiaoe_result_post=", "response received");
                try {
                    JSONObject jsonObject = new org.json.JSONObject(json);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // The reply is read as code, msg and a data object holding token_key and
                    // token_value. Code 0 counts as success, and any other code shows msg.
                    if (jsonObject.getInt("code")==0) {
                        JSONObject xiaoeObject = jsonObject.getJSONObject("data");
                        String token_key = xiaoeObject.getString("token_key");
                        String token_value = xiaoeObject.getString("token_value");
                        Intent xiaoeIntent  = new Intent(LiveAdapter.this.context, V9XiaoeWebViewActivity.class);
                        // liveitem is the item captured when the row's listener was built.
                        xiaoeIntent.putExtra("url", liveitem.getLinkUrl());
                        xiaoeIntent.putExtra("title", liveitem.getTitle());
                        xiaoeIntent.putExtra("token_key",token_key);
                        xiaoeIntent.putExtra("token_value",token_value);
                        LiveAdapter.this.context.startActivity(xiaoeIntent);
                    }else{
                        String message=jsonObject.getString("msg");
                        Toast.makeText(LiveAdapter.this.context,message,Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    // A missing key or malformed JSON throws JSONException and lands here: no
                    // activity opens and no toast appears.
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
     * A plain holder object stored as the row's tag; it does not extend RecyclerView.ViewHolder.
     */
    public static class LiveHolder{
        public TextView titleTv,dateTv,playTv;
        public RoundHomeImgView coverView;
        /**
         * Keeps the row view itself alongside the child views it finds.
         */
        public View itemView;
        public LinearLayout detailLayout;

        public LiveHolder(View itemView){
            this.itemView = itemView;
            coverView = itemView.findViewById(R.id.photo_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            dateTv = itemView.findViewById(R.id.date_tv);
            playTv = itemView.findViewById(R.id.play_tv);
            detailLayout = itemView.findViewById(R.id.toDetail);
        }
    }
}
