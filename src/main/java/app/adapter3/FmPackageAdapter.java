/*
 * Binds a list of FmPackage items into a RecyclerView and makes each row a tap target.
 * onCreateViewHolder inflates a row, and PackageViewHolder looks up its views once.
 * onBindViewHolder fills those views from the package at the given position and attaches a new
 * click listener for that package. On a tap, the listener checks connectivity first, then sends
 * guests to the login screen and everyone else to the package detail screen. getItemCount reads
 * packages.size() live, so changes to the shared list reach the view only through the usual
 * RecyclerView notify calls.
 */
package app.adapter3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CurrencyUtil2;
import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.fm.FmPackage;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class FmPackageAdapter extends RecyclerView.Adapter<FmPackageAdapter.PackageViewHolder> {
    public List<FmPackage> packages;
    public Context context;

    public FmPackageAdapter(Context context, List<FmPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    /**
     * The package is captured in the returned listener, so each bind ties the row's click to the
     * item currently shown rather than to whatever a recycled holder showed before. With no
     * network the tap ends with a toast. A guest gets a warning toast and the login screen, and
     * only a signed-in user reaches the detail screen.
     */
    private View.OnClickListener buildClickListener(FmPackage fmPackage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 先判断网络情况
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 如果当前为游客，则跳转到限制条目跳转至登录页面
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    context.startActivity(intent);
                } else {
                    // The detail screen receives isOrder, packageId and title as extras under
                    // these exact keys.
                    Intent intent = new Intent(context, V9FMPackageDetailActivity.class);
                    intent.putExtra("isOrder", fmPackage.getIsOrder());
                    intent.putExtra("packageId", fmPackage.getId());
                    intent.putExtra("title", fmPackage.getTitle());
                    context.startActivity(intent);
                }
            }
        };
    }

    public String localeSuffix() {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getLanguage().equals("TW")) {
            return "";
        }
        return "";
    }

    @Override
    public void onBindViewHolder(PackageViewHolder vh, int position) {
        FmPackage p = packages.get(position);

        // Every field is overwritten on each bind, so a recycled holder never keeps text or an
        // image from a previous package.
        Glide.with(context).load(p.getCover()).into(vh.photo);
        vh.title.setText(p.getTitle());
        vh.content.setText(String.valueOf(p.getSubTitle()));
        vh.albumCount.setText(p.getAlbumCount() + context.getString(R.string.fm_package_album_num));
        vh.trackCount.setText(p.getTrackCount() + context.getString(R.string.fm_package_track_num));
        // The current price is the discount label, then the currency symbol for the package's
        // currency, then the price. The original price below uses the same symbol lookup without
        // the label, so both amounts show the same currency.
        vh.price.setText(context.getString(R.string.fm_package_youhui) + CurrencyUtil2.getCurrencySymbolFor(context, p.getCurrency()) + p.getPrice());
        vh.originPrice.setText(CurrencyUtil2.getCurrencySymbolFor(context, p.getCurrency())  + p.getLinePrice());
        // Strike-through is added to the paint's existing flags. It runs on
        // every bind, so recycled holders keep it.
        vh.originPrice.getPaint().setFlags(vh.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Tags the row view with the adapter position it was bound at.
        vh.itemView.setTag(position);
        vh.itemView.setOnClickListener(buildClickListener(p));
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.v9_fm_package_list_item, parent, false);
        return new PackageViewHolder(view);
    }

    /**
     * Holds the row's child views, found by id in v9_fm_package_list_item, so binding does no
     * repeated lookups.
     */
    public static class PackageViewHolder extends RecyclerView.ViewHolder {
        public RoundHomeImgView photo;
        public TextView title;
        public TextView content;
        public TextView albumCount;
        public TextView trackCount;
        public TextView price;
        public TextView originPrice;
        public TextView label;


        public PackageViewHolder(View itemView) {
            super(itemView);
            photo = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            content = (TextView) itemView.findViewById(R.id.content_tv);
            price = (TextView) itemView.findViewById(R.id.price_tv);
            originPrice = (TextView) itemView.findViewById(R.id.origin_price_tv);
            albumCount = (TextView) itemView.findViewById(R.id.album_count_tv);
            trackCount = (TextView) itemView.findViewById(R.id.track_count_tv);
        }
    }
}
