/*
 * Binds a list of News items into RecyclerView rows. onCreateViewHolder inflates the item layout
 * and wraps it in a NewsViewHolder. onBindViewHolder loads the photo with Glide, sets the title
 * and hit count, and puts a click listener on the whole item. On click, a missing network only
 * shows a toast, a guest is sent to login, and any other user opens the news detail screen with
 * the item's integer ID.
 */
package app.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.material.V9MaterialNewsDetailActivity;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class NewsListAdapter2 extends RecyclerView.Adapter<NewsListAdapter2.NewsViewHolder> {
    /**
     * This is the caller's list object, not a copy; after changing it, call a notify method so the
     * RecyclerView rebinds.
     */
    public List<News> news;
    public Context context;
    
    public NewsListAdapter2(Context context, List<News> news) {
        this.context = context;
        this.news = news;
    }
    
    public static Context getContext(NewsListAdapter2 adapter) {
        return adapter.context;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        News newsItem = news.get(position);
        // Glide loads into photoView with the adapter's context, replacing whatever the recycled
        // holder showed before.
        Glide.with(context).load(newsItem.getPhoto()).into(holder.photoView);
        holder.titleView.setText(newsItem.getTitle());
        // The hit count goes into the view held as priceView; String.valueOf keeps setText from
        // reading the int as a resource ID.
        holder.priceView.setText(String.valueOf(newsItem.getHits()));
        
        // The tag holds the position from the last bind and is overwritten on each rebind.
        holder.itemView.setTag(position);
        // A new listener is made on every bind, so it always holds the item currently shown.
        holder.itemView.setOnClickListener(createClickListener(newsItem));
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; inflating against
        // the parent still applies the layout's params.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.v9_material_news_index_item, parent, false);
        NewsViewHolder holder = new NewsViewHolder(view);
        return holder;
    }
    
    public final View.OnClickListener createClickListener(final News news) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isNetworkAvailable(getContext(NewsListAdapter2.this))){
                    Toast.makeText(getContext(NewsListAdapter2.this), getContext(NewsListAdapter2.this).getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }else{
                    if (CrashApplication.isGuester()){
                        Toast.makeText(getContext(NewsListAdapter2.this), getContext(NewsListAdapter2.this).getResources().getString(R.string.activity_login_warning),Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getContext(NewsListAdapter2.this), V9LoginByWxActivity.class);
                        getContext(NewsListAdapter2.this).startActivity(i);
                    }else{
                        Intent intent = new Intent(getContext(NewsListAdapter2.this), V9MaterialNewsDetailActivity.class);
                        // The ID is boxed, so a null ID throws here; it is sent as an int extra
                        // under "id".
                        intent.putExtra("id", news.getId().intValue());
                        getContext(NewsListAdapter2.this).startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return news.size();
    }
    
    /** 图文列表ViewHolder */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RoundHomeImgView photoView;
        public TextView titleView;
        public TextView contentView;
        public TextView priceView;
        public TextView originPriceView;
        public TextView labelView;
        public LinearLayout toDetailLayout;
        
        /**
         * Looks up the views once per holder; rootView and labelView are not assigned here and
         * stay null.
         */
        public NewsViewHolder(View rootView) {
            super(rootView);
            titleView = (TextView) rootView.findViewById(R.id.title_tv);
            contentView = (TextView) rootView.findViewById(R.id.content_tv);
            photoView = (RoundHomeImgView) rootView.findViewById(R.id.photo_iv);
            priceView = (TextView) rootView.findViewById(R.id.price_tv);
            originPriceView = (TextView) rootView.findViewById(R.id.origin_price_tv);
            toDetailLayout = (LinearLayout) rootView.findViewById(R.id.toDetail);
        }
    }
}
