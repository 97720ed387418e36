/*
 * Binds News items to list rows, reusing inflated rows through a view holder stored in each view's
 * tag. Each bind loads the article photo with Glide into a round image view, sets the title and
 * hit count, and puts a click listener for that article on the whole row. A tap checks the
 * network, then whether the user is a guest, before opening the article screen with the article
 * id.
 */
package app.material.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.material.V9MaterialNewsDetailActivity;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * ListView twin of NewsListAdapter2: the material articles with photo, title and hits. A tap
 * opens the article, for signed-in users only.
 */
public class NewsListAdapter extends BaseAdapter {
    /**
     * The caller's list, read directly by getCount, getItem and getView; after changing it the
     * caller must call notifyDataSetChanged.
     */
    public List<News> news;
    public Context context;

    public NewsListAdapter(Context context, List<News> news) {
        this.context = context;
        this.news = news;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Object getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params; the list attaches it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.v9_material_news_index_item, parent, false);
            holder = new NewsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        News newsItem = news.get(position);
        // Loading into a recycled view replaces any earlier Glide request for that view, so a slow
        // old photo does not land in the new row.
        Glide.with(context).load(newsItem.getPhoto()).into(holder.photoView);
        holder.titleView.setText(newsItem.getTitle());
        // The price view shows the hit count, as in NewsListAdapter2.
        holder.priceView.setText(String.valueOf(newsItem.getHits()));
        // Replaced on every bind because a recycled row still holds the listener of the article it
        // showed before.
        convertView.setOnClickListener(createClickListener(newsItem));
        return convertView;
    }

    /**
     * With no network only a toast shows; a guest is sent to the login screen.
     */
    public final View.OnClickListener createClickListener(final News news) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    context.startActivity(new Intent(context, V9LoginByWxActivity.class));
                } else {
                    Intent intent = new Intent(context, V9MaterialNewsDetailActivity.class);
                    // intValue makes this an int extra rather than a Long, so it has to be read
                    // back with getIntExtra.
                    intent.putExtra("id", news.getId().intValue());
                    context.startActivity(intent);
                }
            }
        };
    }

    public static class NewsViewHolder {
        public RoundHomeImgView photoView;
        public TextView titleView;
        public TextView priceView;

        /**
         * The views are looked up once per inflated row, so later binds skip findViewById.
         */
        public NewsViewHolder(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.title_tv);
            photoView = (RoundHomeImgView) rootView.findViewById(R.id.photo_iv);
            priceView = (TextView) rootView.findViewById(R.id.price_tv);
        }
    }
}
