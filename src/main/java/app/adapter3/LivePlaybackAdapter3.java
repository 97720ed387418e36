/*
 * Shows a list of live sessions with title, start date, cover and an action label. The label reads
 * as "join" or "playback" depending on joinMode. Each row's click listener checks the network and
 * guest status, then records a COURSE_DETAIL analytics event. It then takes a numeric activity id
 * from the end of the session's link URL and opens ActivityDetailNewActivity with it. Parse or
 * launch failures are caught and logged, so a bad link leaves the tap with no visible effect.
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

import app.common.DateUtils;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class LivePlaybackAdapter3 extends BaseAdapter {

    public List<ActivityLive> liveList = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageCallback = new FadeInDisplayListener();
    public DisplayImageOptions imageOptions;
    /**
     * Stays true under the two-argument constructor and is set by the three-argument one. getView
     * reads it to choose the label text for every row.
     */
    public boolean joinMode=true; // 参与直播， true; false 回放

    public LivePlaybackAdapter3(Context context, List<ActivityLive> liveList) {
        this.liveList = liveList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // The loading drawable shows during download, and the placeholder covers an empty URI or a
        // failed load. Both caches are on, so rows scrolled back reuse their covers.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }
    /**
     * Matches the two-argument constructor except that the caller picks joinMode instead of taking
     * the default of true.
     */
    public LivePlaybackAdapter3(Context context, List<ActivityLive> liveList,boolean joinMode) {
        this.liveList = liveList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.joinMode = joinMode;

        imageOptions = new DisplayImageOptions.Builder()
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

    /**
     * The position is returned as the id, so ids follow list order and are not tied to a session.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LivePlaybackViewHolder viewHolder = null;
        // A new row view is inflated and gets its holder stored as the tag, while a recycled row
        // reads its holder back from that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.xx_live_playback_item, parent, false);
            viewHolder = new LivePlaybackViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LivePlaybackViewHolder) convertView.getTag();
        }

        if(liveList.size()>0) {
            ActivityLive activityLive = liveList.get(position);

            viewHolder.titleView.setText(activityLive.getTitle());
            // The start date is formatted by DateUtils as a month-and-day string.
            viewHolder.dateView.setText(DateUtils.formatMonthDayChinese(activityLive.getStartdate()));
            imageLoader.displayImage(activityLive.getCover(), viewHolder.photoView,
                    imageOptions, imageCallback);
            // The label is set on every bind in both branches, so a recycled row never keeps the
            // other mode's text.
            if(joinMode){
                viewHolder.playView.setText(context.getString(R.string.xx_live_join));
            }else{
                viewHolder.playView.setText(context.getString(R.string.xx_live_back));
            }


            // The listener is rebuilt per bind so it captures the session now shown in this row.
            viewHolder.toDetailLayout.setOnClickListener(this.createDetailClickListener(activityLive,"home"));
        }

        return convertView;
    }


    /**
     * Order matters here. The no-network and guest checks return before anything is logged. The
     * COURSE_DETAIL event is recorded before the id is parsed, so it counts taps even when parsing
     * later fails.
     */
    public final View.OnClickListener createDetailClickListener(final ActivityLive currentLive, final String source){
        View.OnClickListener onClick= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isNetworkAvailable(context)){
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(CrashApplication.isGuester()){
                    Toast.makeText(context,context.getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context,LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // Only version and platform go into the event, with no session identifier.
                Map<String, Object> segmentation1 = new HashMap<String, Object>();
                segmentation1.put("appVersion", "Android" + CrashApplication.version);
                segmentation1.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation1, 1);

                try {
                    // 从详情链接中取出活动ID
                    String linkUrl=currentLive.getLinkUrl();
                    // The id is whatever remains after removing the fixed detail-page prefix, e.g.
                    // a link ending in "detail/123" gives 123. A null link or any other link form
                    // fails to parse, the catch logs it, and the tap does nothing.
                    String courseId=linkUrl.replace("http://www.portal.example/activity/detail/","");

                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    int cid = Integer.valueOf(courseId).intValue();
                    intent.putExtra("activityId",cid);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }catch (Exception e){
                    // Any exception from parsing the id or starting the activity ends here. It is
                    // logged under the adapter's name, and the user sees nothing.
                    Log.e("LivePlaybackAdapter3", "Failed to open course detail", e);
                }
            }
        };
        return onClick;
    }


    /**
     * Holds the row's child views, looked up once by id when the row is inflated.
     */
    public static class LivePlaybackViewHolder {
        public View rootView;
        public RoundHomeImgView photoView;
        public TextView titleView;
        public LinearLayout toDetailLayout;
        public TextView dateView;
        public TextView playView;


        public LivePlaybackViewHolder(View rootView) {
            this.rootView = rootView;
            this.photoView = (RoundHomeImgView) rootView.findViewById(R.id.photo_iv);
            this.titleView = (TextView) rootView.findViewById(R.id.title_tv);
            this.dateView = (TextView) rootView.findViewById(R.id.date_tv);
            this.playView = (TextView)rootView.findViewById(R.id.play_tv);
            this.toDetailLayout= (LinearLayout)rootView.findViewById(R.id.toDetail);
        }

    }
}
