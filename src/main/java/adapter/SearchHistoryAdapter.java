/*
 * Lists past search keywords in a RecyclerView, one text row per keyword. Each bind sets the
 * keyword text and a click listener on the item. At click time the listener checks the network,
 * then opens the search results screen with that keyword or shows a short toast.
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
import net.syrivik.mima96.activity.SearchResultActivity;

/**
 * 搜索历史Adapter
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryHolder> {
    /**
     * The caller's list is used as is; its order is the display order.
     */
    public List<String> keywords;
    public Context context;
    
    /**
     * 构造函数
     *
     * @param context    上下文对象
     * @param keywords    List 关键词
     */
    public SearchHistoryAdapter(final Context context, final List<String> keywords) {
        this.context = context;
        this.keywords = keywords;
    }

    /**
     * 绑定控件
     * 视图持有者，相当于ListView的ViewHolder
     */
    public static class SearchHistoryHolder extends RecyclerView.ViewHolder {
        public TextView historyText;
        public LinearLayout detailLayout;

        /**
         * Looks up the history text view once; recycled holders reuse it.
         */
        public SearchHistoryHolder(final View itemView) {
            super(itemView);
            historyText = itemView.findViewById(R.id.history_tv);
            detailLayout = itemView.findViewById(R.id.toDetail);
        }
    }


    /**
     * 获取列表条目个数
     *
     * @return 列表条目个数
     */
    @Override
    public int getItemCount() {
        return this.keywords.size();
    }

    /**
     * 创建视图持有者
     *
     * @param parent   父视图
     * @param viewType view type
     * @return 视图持有者
     */
    @Override
    public SearchHistoryHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
        return new SearchHistoryHolder(view);
    }

    /**
     * 给各个控件绑定数据
     *
     * @param holder    view holder
     * @param position  item index
     */
    @Override
    public void onBindViewHolder(final SearchHistoryHolder holder, final int position) {
        // The keyword is captured per bind, so a recycled row always searches for the text it
        // displays.
        final String keyword = this.keywords.get(position);
        holder.historyText.setText(keyword);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this.createClickListener(keyword));
    }

    /**
     * 创建默认的点击监听
     *
     * @return 点击事件监听器
     */
    public final View.OnClickListener createClickListener(final String keyword) {
        // A new listener is created for each bind, replacing the one from the holder's previous
        // position.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断网络是否可用
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //跳转到搜索结果页面
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    // The results screen receives the keyword under the key "keyword".
                    intent.putExtra("keyword", keyword);
                    context.startActivity(intent);
                } else {
                    // Without a network no search is started.
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
}
