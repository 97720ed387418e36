/*
 * Shows CntKnowledge items as rows with a photo loaded by Glide, a title, a subtitle and a hit
 * count, and opens a detail web page on tap. Each bind builds a click listener for its item. The
 * listener first checks the network, then sends guests to the login screen. Otherwise it starts
 * V9TravelWebViewActivity with a URL that HologramUrls builds from the item's id.
 */
package app.adapter5;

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

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class CntKnowledgeAdapter extends RecyclerView.Adapter<CntKnowledgeAdapter.KnowledgeViewHolder> {

    /**
     * Looks up the row views by id once per inflated row.
     */
    public static class KnowledgeViewHolder extends RecyclerView.ViewHolder {

        public RoundHomeImgView photoView;
        public TextView titleText;
        public TextView contentText;
        public TextView remarkText;
        public TextView extraText;

        public KnowledgeViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title_tv);
            contentText = view.findViewById(R.id.content_tv);
            photoView = view.findViewById(R.id.photo_iv);
            remarkText = view.findViewById(R.id.remark_tv);
        }
    }

    public Context context;
    /**
     * Kept by reference; rows read it on every bind and count.
     */
    public List<CntKnowledge> knowledges;

    public CntKnowledgeAdapter(Context context, List<CntKnowledge> knowledges) {
        this.context = context;
        this.knowledges = knowledges;
    }

    @Override
    public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_home_cp_list_item, parent, false);
        return new KnowledgeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KnowledgeViewHolder holder, int position) {
        CntKnowledge knowledge = knowledges.get(position);

        // Glide loads the photo asynchronously into the recycled image view, tied to this
        // adapter's context.
        Glide.with(context).load(knowledge.getPhoto())
                .into(holder.photoView);

        holder.titleText.setText(knowledge.getTitle());
        // The subtitle goes through String.valueOf before being set as text.
        holder.contentText.setText(String.valueOf(knowledge.getSubTitle()));
        // The hit count is shown with a fixed text suffix appended.
        holder.remarkText.setText(knowledge.getHits() + "次测评");
        holder.itemView.setTag(position);
        // A fresh listener per bind captures this item, so a recycled row opens the item it
        // currently shows.
        holder.itemView.setOnClickListener(createClickListener(knowledge));
    }

    @Override
    public int getItemCount() {
        return knowledges.size();
    }

    // 查看详情
    public final View.OnClickListener createClickListener(CntKnowledge rc) {
        // Checks run in order: no network shows a toast and stops, a guest gets a toast and the
        // login screen, and only a signed-in user reaches the detail page.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查网络连接
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                //未注册登陆的用户先去跳转登陆界面
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                    return;
                }

                // 跳转到 H5 方案  URL 动态创建
                String url = HologramUrls.getIntroPagePath(context, rc.getId());
                Intent ymatVideoIntent = new Intent(context, V9TravelWebViewActivity.class);
                ymatVideoIntent.putExtra("url", url);
                ymatVideoIntent.putExtra("title", rc.getTitle());
                context.startActivity(ymatVideoIntent);
            }
        };
    }
}
