/*
 * Renders a ranked list of hot knowledge entries in a RecyclerView, sharing the v9_search_hot_item
 * row layout with the hot course list. Binding loads the entry's photo, picks a rank marker from
 * the position and sets the title. Tapping a row opens V9CodeIntroActivity with the entry's link
 * URL and title when the network is available; otherwise a short toast is shown. The adapter holds
 * the caller's list, so its size and order drive the rows.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.V9CodeIntroActivity;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class HotKnowledgeAdapter extends RecyclerView.Adapter<HotKnowledgeAdapter.HotKnowledgeViewHolder> {

    public Context context;
    public List<CntKnowledge> knowledgeList;
    public DisplayImageOptions imageOptions;

    public HotKnowledgeAdapter(Context context, List<CntKnowledge> knowledgeList) {
        this.context = context;
        this.knowledgeList = knowledgeList;

        // A null or empty photo URI and a failed load both show the placeholder, and the loading
        // drawable appears meanwhile. Results are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    @Override
    public HotKnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v9_search_hot_item, parent, false);
        return new HotKnowledgeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HotKnowledgeViewHolder holder, int position) {
        CntKnowledge knowledge = knowledgeList.get(position);
        ImageLoader.getInstance().displayImage(knowledge.getPhoto(), holder.photoIv, imageOptions);

        // The top three positions show the image badges search_number_1 to search_number_3. Any
        // later position shows position + 1 as text, so index 9 reads "10". Both views are set in
        // every branch because a recycled holder carries over the last visibility it was given.
        if (position == 0) {
            holder.numberTv.setVisibility(View.GONE);
            holder.numberIv.setImageResource(R.drawable.search_number_1);
            holder.numberIv.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.numberTv.setVisibility(View.GONE);
            holder.numberIv.setImageResource(R.drawable.search_number_2);
            holder.numberIv.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.numberTv.setVisibility(View.GONE);
            holder.numberIv.setImageResource(R.drawable.search_number_3);
            holder.numberIv.setVisibility(View.VISIBLE);
        } else {
            holder.numberTv.setText(String.valueOf(position + 1));
            holder.numberTv.setVisibility(View.VISIBLE);
            holder.numberIv.setVisibility(View.GONE);
        }

        holder.titleTv.setText(knowledge.getTitle());

        holder.itemView.setTag(position);
        // The listener is rebuilt on each bind so it captures the entry now shown, not one from a
        // recycled holder's previous position.
        holder.itemView.setOnClickListener(createClickListener(knowledge));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and changes to it reach the screen only after a RecyclerView
        // notify call.
        return knowledgeList.size();
    }

    private View.OnClickListener createClickListener(final CntKnowledge knowledge) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both extras are read from the entry at click time. Without a NEW_TASK flag, the
                // start relies on context being an Activity.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9CodeIntroActivity.class);
                    intent.putExtra("url", knowledge.getLinkUrl());
                    intent.putExtra("title", knowledge.getTitle());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };

        return listener;
    }

    public static class HotKnowledgeViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout toDetailLayout;

        public TextView numberTv;
        public ImageView numberIv;
        public TextView titleTv;
        public RoundHomeImgView photoIv;

        public HotKnowledgeViewHolder(View v) {
            super(v);

            numberTv = (TextView) v.findViewById(R.id.number_tv);
            numberIv = (ImageView) v.findViewById(R.id.number_iv);
            titleTv = (TextView) v.findViewById(R.id.title_tv);
            photoIv = (RoundHomeImgView) v.findViewById(R.id.photo_iv);
            toDetailLayout = (LinearLayout) v.findViewById(R.id.toDetail);
        }
    }
}
