/*
 * Shows FmPackage purchase packages as rows with a check icon, title, subtitle, price and
 * struck-through list price. Both prices are prefixed with the currency symbol from CurrencyUtil2.
 * The package id picks the row style: ids 2 and 3 have their own background and text color, and
 * any other id gets the first style. Selection state is stored on the FmPackage objects
 * themselves. On the first bind of a package whose state is unset, only id 1 is marked selected. A
 * click, and only while a PackageSelectListener is set, reports the position and then marks that
 * single package selected; the check icons show the change on the next bind.
 */
package adapter2;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CurrencyUtil2;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.fm.FmPackage;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {

    public Context context;
    public List<FmPackage> packages;
    /**
     * Set through setSelectListener. While it is null, clicks on rows change nothing.
     */
    public PackageSelectListener listener;

    public PackageAdapter(Context context, List<FmPackage> packages) {
        this.context = context;
        this.packages = packages;
    }

    public static class PackageViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout detailContainer;
        public ImageView checkView;
        public TextView titleView;
        public TextView contentView;
        public TextView priceView;
        public TextView linePriceView;

        public PackageViewHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.check_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            priceView = itemView.findViewById(R.id.price_tv);
            linePriceView = itemView.findViewById(R.id.line_price_tv);
            detailContainer = itemView.findViewById(R.id.toDetail);
        }
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {
        FmPackage fp = packages.get(position);
        // The background is reset on each bind, while the on or off state is drawn as the image
        // resource further down.
        holder.checkView.setBackgroundResource(R.mipmap.vip_buy_icon_check);
        holder.titleView.setText(fp.getTitle());
        holder.contentView.setText(String.valueOf(fp.getSubTitle()));
        // The symbol and the price are joined as strings. For example, a symbol "$" and a price
        // 9.9 give "$9.9". The list price below is built the same way.
        holder.priceView.setText(CurrencyUtil2.getCurrencySymbolFor(context, fp.getCurrency()) + fp.getPrice());
        holder.linePriceView.setText(CurrencyUtil2.getCurrencySymbolFor(context, fp.getCurrency()) + fp.getLinePrice());
        // Strike-through is added to the paint's existing flags, which are kept on this view.
        holder.linePriceView.getPaint().setFlags(holder.linePriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        holder.itemView.setTag(position); //设置tag
        // Every branch sets the same four properties, so a recycled row never keeps the style of
        // the package it showed before.
        if (fp.getId() == 2) {
            holder.detailContainer.setBackgroundResource(R.mipmap.vip_buy_package_bg_2);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_2));
            holder.contentView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_2));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_2));
        } else if (fp.getId() == 3) {
            holder.detailContainer.setBackgroundResource(R.mipmap.vip_buy_package_bg_3);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_3));
            holder.contentView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_3));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_3));
        } else {
            holder.detailContainer.setBackgroundResource(R.mipmap.vip_buy_package_bg_1);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_1));
            holder.contentView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_1));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.v9_vip_buy_package_1));
        }
        // Null means no state has been chosen yet. The default is written into the model, so later
        // binds and clicks see a value. For example, with ids 1, 2 and 3 all unset, only id 1
        // becomes selected.
        if (fp.getIsSelected() == null) {
            if (fp.getId() == 1) {
                fp.setIsSelected(true);
            } else {
                fp.setIsSelected(false);
            }
        }
        // The value is never null here because of the default above, so unboxing it cannot fail.
        if (fp.getIsSelected()) {
            holder.checkView.setImageResource(R.mipmap.vip_buy_icon_check_on);
        } else {
            holder.checkView.setImageResource(R.mipmap.vip_buy_icon_check);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("itemview", String.valueOf(position));
                // The listener receives the position before the flags change, so during onSelect
                // the earlier selection is still set on the models.
                if (listener != null) {
                    listener.onSelect(position);
                    // All packages are cleared first and then one is set, which leaves exactly one
                    // selected package after any click.
                    for (FmPackage p : packages) {
                        p.setIsSelected(false);
                    }
                    // The position is the one captured when this row was bound.
                    packages.get(position).setIsSelected(true);
                }
            }
        });
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_vip_buy_package_item, parent, false);
        PackageViewHolder holder = new PackageViewHolder(v);
        return holder;
    }

    /**
     * Receives the adapter position of the clicked package.
     */
    public interface PackageSelectListener {
        void onSelect(int position);
    }


    public void setSelectListener(PackageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }
}
