/*
 * Shows CntKnowledge items in a RecyclerView list with photo, title, subtitle and hit count, and
 * opens an item in a web view when tapped. Row creation, binding and the click path follow one
 * sequence: inflate the row, fill it from items, then attach a per-item listener. On a tap the
 * listener checks the network, then the guest state, and only then builds the page address from
 * the item id. It launches V9TravelWebViewActivity with that address. Items with small ids also
 * get share data attached, which the other items do not.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.HologramUrls;
import app.util.NetworkUtils;

import java.util.List;

import com.bumptech.glide.Glide;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.KnowledgeViewHolder> {

    public Context context;
    public List<CntKnowledge> items;

    public KnowledgeAdapter(Context context, List<CntKnowledge> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching it, so RecyclerView keeps
        // control of adding and removing the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_home_cp_list_item, parent, false);
        return new KnowledgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KnowledgeViewHolder holder, int position) {
        CntKnowledge item = items.get(position);

        Glide.with(context).load(item.getPhoto()).into(holder.photoView);

        holder.titleView.setText(item.getTitle());

        holder.contentView.setText(String.valueOf(item.getSubTitle()));

        // The hit count is followed directly by the fixed text 次测评. For example, 240 hits shows as
        // 240次测评.
        holder.remarkView.setText(String.valueOf(item.getHits()) + "次测评");

        // The tag is set again on every bind because row views are recycled across positions.
        holder.itemView.setTag(position);
        // A fresh listener per bind ties the click to the item now shown in this row.
        holder.itemView.setOnClickListener(buildClickListener(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View.OnClickListener buildClickListener(final CntKnowledge item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps stop here with the no_network toast, before any login or navigation
                // logic runs.
                if (!NetworkUtils.isNetworkAvailable(getContext(KnowledgeAdapter.this))) {
                    Toast.makeText(getContext(KnowledgeAdapter.this), getContext(KnowledgeAdapter.this).getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Guests are redirected to the WeChat login screen instead of the item page.
                if(CrashApplication.isGuester()){
                    Toast.makeText(getContext(KnowledgeAdapter.this),
                            getContext(KnowledgeAdapter.this).getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(KnowledgeAdapter.this), V9LoginByWxActivity.class);
                    getContext(KnowledgeAdapter.this).startActivity(intent);
                } else {
                    // The page address comes from HologramUrls using the current context and the
                    // item id, and is passed to the web view as url.
                    String url = HologramUrls.getIntroPagePath(getContext(KnowledgeAdapter.this), item.getId());
                    Intent intent = new Intent(getContext(KnowledgeAdapter.this), V9TravelWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", item.getTitle());

                    // Only ids up to 10 enable sharing. For example, id 7 gets the isShare flag
                    // and share extras, while id 11 opens the same page without them.
                    if (item.getId() <= 10) {
                        intent.putExtra("isShare", true);
                        // The share link puts the item id in the path and the current user's uid
                        // in the refid query parameter.
                        intent.putExtra("shareUrl", "https://wx.app-host.example/cp/product/" + item.getId() + "?refid=" + CrashApplication.getInstance().getUid());
                        intent.putExtra("shareContent", item.getSubTitle());
                        intent.putExtra("sharePhoto", item.getPhoto());
                    }

                    getContext(KnowledgeAdapter.this).startActivity(intent);
                }


            }
        };
    }

    /**
     * Static accessor used by the click listener to get the adapter's context.
     */
    public static Context getContext(KnowledgeAdapter adapter) {
        return adapter.context;
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    public static class KnowledgeViewHolder extends RecyclerView.ViewHolder {

        public RoundHomeImgView photoView;

        public TextView titleView;

        public TextView contentView;

        public TextView timeView;

        public TextView remarkView;

        public KnowledgeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            photoView = itemView.findViewById(R.id.photo_iv);
            remarkView = itemView.findViewById(R.id.remark_tv);
        }
    }
}
