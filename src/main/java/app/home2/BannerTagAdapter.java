/*
 * Feeds a RecyclerView of banner tags: onCreateViewHolder inflates v9_xx_index_tag_item, and
 * onBindViewHolder loads the tag image with Glide, sets the name and picks a text size from the
 * name's length. A click goes through the listener from createClickListener, which does nothing
 * but show a toast when offline and otherwise dispatches on the tag's label. Five labels write a
 * sub-page into the xx preferences file and open MainActivityV9 with page=xx, five more open fixed
 * screens, and every other label falls through to V10XyDetailActivity with the label and name.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;
import net.syrivik.mima96.activity.home.V10HomeTagAllActivity;
import net.syrivik.mima96.activity.material.V9MaterialIndexActivity;
import net.syrivik.mima96.activity.search.V9SearchResultActivity;
import net.syrivik.mima96.activity.xy.V10XyDetailActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.home.BannerTag;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;

public class BannerTagAdapter extends RecyclerView.Adapter<BannerTagAdapter.BannerViewHolder> {

    public Context context;
    /**
     * Stored as given, not copied, so changes to the caller's list need a matching notify call
     * before the RecyclerView sees them.
     */
    public List<BannerTag> banners;

    public int spanCount;

    public BannerTagAdapter(Context context, List<BannerTag> banners, int spanCount) {
        this.context = context;
        this.banners = banners;
        this.spanCount = spanCount;
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, final int position) {
        // into() on the same target replaces any earlier request, so a recycled holder does not
        // end up showing the previous banner's image.
        BannerTag banner = banners.get(position);
        //加载图片
        Glide.with(context).load(banner.getImg()).into(holder.photoView);
        holder.titleView.setText(banner.getName());

        // A name of 5 or more characters, such as "abcde", drops to 12sp; "abcd" or a blank name
        // keeps the layout size. isNotBlank guards the length call against a null name.
        if (StringUtils.isNotBlank(banner.getName()) && banner.getName().length() >= 5) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            // The else branch is needed because holders are recycled and may still carry 12sp from
            // a longer name; defaultTextSize came from getTextSize in pixels, so it must go back
            // with COMPLEX_UNIT_PX or it would be scaled again.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
        }

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(createClickListener(banner));
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false applies the item root's layout params while
        // leaving attachment to the RecyclerView.
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v9_xx_index_tag_item, viewGroup, false);
        BannerViewHolder holder = new BannerViewHolder(layout);
        return holder;
    }

    /**
     * Returns a new listener per bind that captures one banner; every check, including
     * connectivity, happens only when the tile is clicked.
     */
    public final View.OnClickListener createClickListener(final BannerTag banner) {

        View.OnClickListener observer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否有网络
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    //如果没有则进行提示
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each check calls equals on the literal, so a null label matches no branch and
                // reaches the fallback at the end.
                String label = banner.getLabel();

                // XSK, ZL, XXK, ZSJN and ZB share one pattern, storing online, package, offline,
                // knowledge and live respectively under key page before opening MainActivityV9.
                if ("XSK".equals(label)) {

                    SharedPreferences.Editor editor = context.getSharedPreferences("xx", Context.MODE_PRIVATE).edit(); // 获取编辑器
                    editor.putString("page", "online"); // 存入数据
                    // commit writes synchronously, so the stored page is already saved when
                    // startActivity is called below.
                    editor.commit(); // 提交修改

                    Intent intent = new Intent(context, MainActivityV9.class);
                    intent.putExtra("page", "xx");
                    context.startActivity(intent);
                    return;
                }

                if ("ZL".equals(label)) {

                    SharedPreferences.Editor editor = context.getSharedPreferences("xx", Context.MODE_PRIVATE).edit(); // 获取编辑器
                    editor.putString("page", "package"); // 存入数据
                    editor.commit(); // 提交修改

                    Intent intent = new Intent(context, MainActivityV9.class);
                    intent.putExtra("page", "xx");
                    context.startActivity(intent);
                    return;
                }

                if ("XXK".equals(label)) {

                    SharedPreferences.Editor editor = context.getSharedPreferences("xx", Context.MODE_PRIVATE).edit(); // 获取编辑器
                    editor.putString("page", "offline"); // 存入数据
                    editor.commit(); // 提交修改

                    Intent intent = new Intent(context, MainActivityV9.class);
                    intent.putExtra("page", "xx");
                    context.startActivity(intent);
                    return;
                }

                if ("ZSJN".equals(label)) {

                    SharedPreferences.Editor editor = context.getSharedPreferences("xx", Context.MODE_PRIVATE).edit(); // 获取编辑器
                    editor.putString("page", "knowledge"); // 存入数据
                    editor.commit(); // 提交修改

                    Intent intent = new Intent(context, MainActivityV9.class);
                    intent.putExtra("page", "xx");
                    context.startActivity(intent);
                    return;
                }

                if ("ZB".equals(label)) {

                    SharedPreferences.Editor editor = context.getSharedPreferences("xx", Context.MODE_PRIVATE).edit(); // 获取编辑器
                    editor.putString("page", "live"); // 存入数据
                    editor.commit(); // 提交修改

                    Intent intent = new Intent(context, MainActivityV9.class);
                    intent.putExtra("page", "xx");
                    context.startActivity(intent);
                    return;
                }

                // KCHF ignores the banner's data and searches for a fixed keyword.
                if ("KCHF".equals(label)) {

                    Intent intent = new Intent(context, V9SearchResultActivity.class);
                    intent.putExtra("keyword", "回放");
                    context.startActivity(intent);
                    return;
                }

                // CPZX, SCZX, ZXZX and QBFL each open one screen with no extras.
                if ("CPZX".equals(label)) {

                    Intent intent = new Intent(context, V9CpIndexActivity.class);
                    context.startActivity(intent);
                    return;
                }

                if ("SCZX".equals(label)) {

                    Intent intent = new Intent(context, V9MaterialIndexActivity.class);
                    context.startActivity(intent);
                    return;
                }

                if ("ZXZX".equals(label)) {

                    Intent intent = new Intent(context, V9ZxGuideListActivity.class);
                    context.startActivity(intent);
                    return;
                }

                if ("QBFL".equals(label)) {

                    Intent intent = new Intent(context, V10HomeTagAllActivity.class);
                    context.startActivity(intent);
                    return;
                }

                // Reached by any label not matched above, including null or empty, so a new label
                // defaults to this detail screen.
                Intent intent = new Intent(context, V10XyDetailActivity.class);
                intent.putExtra("label", label);
                intent.putExtra("name", banner.getName());
                context.startActivity(intent);
            }
        };

        return observer;
    }

    /**
     * defaultTextSize is read once from the freshly inflated layout, before any bind changes it,
     * so onBindViewHolder can always restore the original size.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RoundHomeImgView photoView;
        private final float defaultTextSize;

        public BannerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            defaultTextSize = titleView.getTextSize();
            photoView = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
        }
    }
}
