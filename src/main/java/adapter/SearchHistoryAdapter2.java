/*
 * Lists past search keywords in a RecyclerView, one v9_search_history_item row per string in the
 * caller's list. Tapping a row reruns that search by opening V9SearchResultActivity with the
 * keyword as the "keyword" extra, provided the network is available. Otherwise a short toast is
 * shown instead.
 */
package adapter;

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

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.search.V9SearchResultActivity;

public class SearchHistoryAdapter2 extends RecyclerView.Adapter<SearchHistoryAdapter2.HistoryViewHolder> {

    /**
     * The list is held by reference and must be non-null, because getItemCount and binding read it
     * directly.
     */
    public List<String> keywords;
    public Context context;
    public SearchHistoryAdapter2(Context context, List<String> keywords) {
        this.context = context;
        this.keywords = keywords;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v9_search_history_item, parent, false);
        return new HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Keywords are shown as given, so a repeated keyword appears as a separate row each time.
        String keyword = keywords.get(position);
        holder.historyTv.setText(keyword);

        holder.itemView.setTag(position);
        // Each bind builds a listener around the current keyword, so recycled rows search for what
        // they now show.
        holder.itemView.setOnClickListener(createClickListener(keyword));
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    private View.OnClickListener createClickListener(final String keyword) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no NEW_TASK flag, context has to be an Activity for startActivity to
                // succeed.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9SearchResultActivity.class);
                    intent.putExtra("keyword", keyword);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };

        return listener;
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout toDetailLayout;

        public TextView historyTv;

        public HistoryViewHolder(View v) {
            super(v);

            historyTv = (TextView) v.findViewById(R.id.history_tv);
            toDetailLayout = (LinearLayout) v.findViewById(R.id.toDetail);
        }
    }
}
