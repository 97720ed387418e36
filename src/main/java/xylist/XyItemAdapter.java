/*
 * Binds a list of XyItem entries into cards with an icon loaded by Glide, name, enrolment count
 * and intro. Each card has two buttons that run the same checks in order: with no network a toast
 * is shown; a guest sees a login warning and is sent to the login screen. Otherwise enrollText
 * opens the activity list for the item's series, and detailText opens a web view for the item's
 * label with a share link carrying the user's uid. Listeners are rebuilt on every bind, so
 * recycled rows always act on their current item.
 */
package xylist;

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
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xy.XyItem;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class XyItemAdapter extends RecyclerView.Adapter<XyItemAdapter.XyItemViewHolder>{
    /**
     * Used for image loading, toasts and starting every activity these listeners open.
     */
    public Context context;
    /**
     * Read directly by position and size, so it must be non-null and match what the RecyclerView
     * was last notified of.
     */
    public List<XyItem> items;

    public XyItemAdapter(Context context, List<XyItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(XyItemViewHolder holder, int position) {
        XyItem xyItem = items.get(position);
        Glide.with(this.context).load(xyItem.getIconPath()).into(holder.photoView);
        holder.titleText.setText(xyItem.getName());
        // For example, an enrolled count of 12 gives "已有12人报名".
        holder.contentText.setText("已有" + xyItem.getEnrolledCount() + "人报名");
        holder.introText.setText(xyItem.getIntro());

        // The enroll button gets the listener that opens the activity list, and the detail button
        // gets the web-view listener.
        holder.enrollText.setOnClickListener(this.buildDetailClickListener(xyItem));

        holder.detailText.setOnClickListener(this.buildShareClickListener(xyItem));

        // The row keeps its bound position as a tag.
        holder.itemView.setTag(position);
    }

    @Override
    public XyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v10_xy_list_item, parent, false);
        XyItemViewHolder holder = new XyItemViewHolder(itemView);
        return holder;
    }

    /**
     * Builds the listener that opens the web page for the item's label, after the network and
     * guest checks.
     */
    public final View.OnClickListener buildShareClickListener(final XyItem xyItem) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check comes before the guest check, so an offline guest sees only
                // the no-network toast.
                if (!NetworkUtils.isNetworkAvailable(XyItemAdapter.this.context)) {
                    Toast.makeText(XyItemAdapter.this.context, XyItemAdapter.this.context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else if (CrashApplication.isGuester()) {
                    Toast.makeText(XyItemAdapter.this.context, XyItemAdapter.this.context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(XyItemAdapter.this.context, V9LoginByWxActivity.class);
                    XyItemAdapter.this.context.startActivity(intent);
                } else {
                    Intent intent = new Intent(XyItemAdapter.this.context, V9TravelWebViewActivity.class);
                    // The label is uppercased with Locale.ROOT so the path does not change with
                    // the device language; for example, "abc" becomes "ABC".
                    intent.putExtra("url", "https://wx.service.example/atxy/" + xyItem.getXyLabel().toUpperCase(Locale.ROOT));
                    intent.putExtra("title", xyItem.getName());
                    // The share link uses a separate wx path for the same label and adds the
                    // current user's uid as refid.
                    intent.putExtra("shareUrl", "https://wx.service.example/atxy/wx/" + xyItem.getXyLabel().toUpperCase(Locale.ROOT) + "?refid=" + CrashApplication.getInstance().getUid());
                    intent.putExtra("isShare", true);
                    XyItemAdapter.this.context.startActivity(intent);
                }
            }
        };
        return listener;
    }

    /**
     * Builds the listener that opens the activity list for this item, with the same network and
     * guest checks as the share listener.
     */
    public final View.OnClickListener buildDetailClickListener(final XyItem xyItem) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(XyItemAdapter.this.context)) {
                    Toast.makeText(XyItemAdapter.this.context, XyItemAdapter.this.context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else if (CrashApplication.isGuester()) {
                    Toast.makeText(XyItemAdapter.this.context, XyItemAdapter.this.context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(XyItemAdapter.this.context, V9LoginByWxActivity.class);
                    XyItemAdapter.this.context.startActivity(intent);
                } else {
                    Intent intent = new Intent(XyItemAdapter.this.context, V9ActivityListActivity.class);
                    // The series extra is a ready-made query fragment; an item id of 7 gives
                    // "series=7". sid is fixed at -1 and id at 0.
                    intent.putExtra("series", "series=" + xyItem.getId());
                    intent.putExtra("title", xyItem.getName());
                    intent.putExtra("sid", -1);
                    intent.putExtra("id", 0);
                    XyItemAdapter.this.context.startActivity(intent);
                }
            }
        };
        return listener;
    }
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Looks up every row view once, when the holder is created, so binding only sets content.
     */
    public static class XyItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public RoundHomeImgView photoView;
        public TextView introText;
        public TextView enrollText;
        public TextView detailText;
        public LinearLayout toDetailLayout;

        public XyItemViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title_tv);
            contentText = (TextView) view.findViewById(R.id.content_tv);
            photoView = (RoundHomeImgView) view.findViewById(R.id.photo_iv);
            introText = (TextView) view.findViewById(R.id.intro_tv);
            enrollText = (TextView) view.findViewById(R.id.enroll_tv);
            detailText = (TextView) view.findViewById(R.id.detail_tv);
            toDetailLayout = (LinearLayout) view.findViewById(R.id.toDetail);
        }
    }
}
