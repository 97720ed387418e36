/*
 * A RecyclerView adapter for topic tags. Each row shows an icon, a title and an optional tag icon,
 * plus a nested list of child items built by bindTagItems from the tag's getKcList. That nested
 * list starts collapsed, and the row's arrow toggles it. Tapping a child records an analytics
 * event. With a connection, it then opens V9TravelWebViewActivity with a page URL and a share URL
 * built from the child's uppercased tag and the user's uid; offline, it shows a toast. Glide loads
 * every image here.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AnalyticsEventUtil;
import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import enums.PageSource;
import enums.TrackEvent;

import java.util.List;
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.domain.xy.XyItemTag;
import net.syrivik.mima96.domain.xy.XyTag;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;

public class XyTagAdapter extends RecyclerView.Adapter<XyTagAdapter.XyTagViewHolder> {


    public Context context;
    public List<XyTag> tags;
    public DisplayImageOptions displayOptions;

    public XyTagAdapter(Context c, List<XyTag> ts){
        context = c;
        tags = ts;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * removeAllViews runs first so rebinding a recycled holder replaces the children instead of
     * stacking them. One child view is inflated per label, and the layout is hidden at the end, so
     * every bind leaves the list collapsed, even when it has no labels.
     */
    public void bindTagItems(LinearLayout tagLayout,List<XyItemTag> showLabels){
        tagLayout.removeAllViews();
        if(showLabels.size()>0){
            // Full width, wrapped height and weight 1 are shared by every child added below.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1);



            for (int i = 0; i <showLabels.size() ; i++) {
                View view= LayoutInflater.from(context).inflate(R.layout.v9_xy_tag_item, tagLayout, false);
                // The child rows reuse the same holder class, only to look up their title, photo
                // and click area by id.
                XyTagViewHolder viewHolder = new XyTagViewHolder(view);
                view.setTag(viewHolder);
                // Final so the click listener below captures this particular child's data.
                final XyItemTag item = showLabels.get(i);
                String cover = item.getIcon();
                Glide.with(context)
                        .load(cover)
                        .into(viewHolder.photoView);

                viewHolder.titleView.setText(item.getSubTitle());


                Log.i("=====tag====", "bean.title:" + item.getTitle());
                Log.i("=====tag====title", "bean.title:" + viewHolder.titleView.getText());

                viewHolder.toDetailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event is sent before the network check, so it is recorded even when
                        // the tap ends in the offline toast.
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME);
                        if(NetworkUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                            String tagUrl = item.getTag();
                            // Locale.ROOT keeps the uppercasing independent of the device
                            // language, so a tag of "abc" always becomes "ABC" after the fixed
                            // prefix. The share URL below uses the same uppercased tag and appends
                            // the current uid as refid.
                            intent.putExtra("url", "https://share.example/atxy/"+tagUrl.toUpperCase(Locale.ROOT));
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("shareUrl","https://share.example/atxy/wx/"+tagUrl.toUpperCase(Locale.ROOT)+"?refid="+ CrashApplication.getInstance().getUid());
                            intent.putExtra("isShare",true);
                            context.startActivity(intent);
                        }else{
                            // Offline taps only show this toast and open nothing.
                            Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                //添加到列表布局中
                tagLayout.addView(view, params);
            }

        }
        // 默认收起
        tagLayout.setVisibility(View.GONE);
    }


    @Override
    public void onBindViewHolder(final XyTagViewHolder holder, int position) {
        // The row's icon and title come from the tag at this position.
        XyTag tag = tags.get(position);

        String cover = tag.getIcon();
        Glide.with(context)
                .load(cover)
                .into(holder.photoView);

        holder.titleView.setText(tag.getXyTitle());
        // The tag icon loads only when the URL is not blank. Otherwise tagIconView is cleared so
        // a recycled holder does not keep the icon it showed last.
        if(StringUtils.isNotBlank(tag.getTagIcon())){
            String tagIcon = tag.getTagIcon();
            Glide.with(context)
                    .load(tagIcon)
                    .into(holder.tagIconView);
        }else{
            Glide.with(context)
                    .load((String) null)
                    .into(holder.tagIconView);
        }

        Log.i("xyitemtag",String.valueOf(tag.getKcList().size()));
        // The child list is rebuilt and collapsed on every bind, so a row scrolled away and back
        // loses any expanded state.
        bindTagItems(holder.listLayout,tag.getKcList());
        // The adapter position is stored as the row view's tag.
        holder.itemView.setTag(position);

        // A new listener per bind captures this holder and flips its child list between GONE and
        // VISIBLE on each arrow tap.
        holder.arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.listLayout.getVisibility() == View.GONE){
                    holder.listLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.listLayout.setVisibility(View.GONE);
                }

            }
        });

    }

    @Override
    public XyTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_xy_all_tag, parent, false);
        XyTagViewHolder vh = new XyTagViewHolder(v);

        return vh;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * Serves both the tag rows and the child rows. It finds each view by id once, when the view is
     * created.
     */
    public static class XyTagViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RoundHomeImgView photoView;
        public ImageView tagIconView;
        public LinearLayout toDetailLayout;
        public LinearLayout listLayout;
        public ImageView arrowView;

        public XyTagViewHolder(View rootView) {
            super(rootView);
            this.titleView = (TextView) rootView.findViewById(R.id.title_tv);
            this.photoView = (RoundHomeImgView) rootView.findViewById(R.id.photo_iv);
            this.tagIconView = (ImageView) rootView.findViewById(R.id.tag_icon_iv);
            this.toDetailLayout= (LinearLayout)rootView.findViewById(R.id.toDetail);
            this.listLayout = (LinearLayout)rootView.findViewById(R.id.list_ll);
            this.arrowView = (ImageView) rootView.findViewById(R.id.arrow_iv);
        }

    }
}
