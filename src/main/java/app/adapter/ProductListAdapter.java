/*
 * Binds CpProduct items into ListView rows from cp_list_item, loading photos with Universal Image
 * Loader and showing the title, subtitle, price and, when it differs, a struck-through original
 * price. Views are recycled through a ProductViewHolder stored in each view's tag. Tapping a row's
 * detail layout opens WebViewCommonActivity on a bundled HTML page named after the product id, but
 * only while a network is available.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.domain.cp.CpProduct;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class ProductListAdapter extends BaseAdapter {

    public Context context;

    public final LayoutInflater inflater;
    /**
     * Built once and shared by every row: the same drawable shows while loading and on failure,
     * and images are cached both in memory and on disk.
     */
    public final  DisplayImageOptions imageOptions;

    /**
     * The constructor replaces this empty list with its argument, which must not be null because
     * getCount reads its size.
     */
    public List<CpProduct> products = new ArrayList<CpProduct>();


    public ProductListAdapter(Context c, List<CpProduct> list) {
        inflater = LayoutInflater.from(c);
        context = c;
        products = list;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }


    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 点击事件
     */
    public final View.OnClickListener createItemClickListener(final CpProduct maycard, final String from) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    Intent intent = new Intent(getContext(),
                            WebViewCommonActivity.class);
                    intent.putExtra("url", "file:///android_asset/cp/" + maycard.getId() + ".html");
                    intent.putExtra("title", maycard.getTitle());
                    getContext().startActivity(intent);
                } else {
                    // Offline taps only show a toast and open nothing.
                    Toast.makeText(getContext(),
                            R.string.unsupport_network, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;


        // Inflation and view lookup happen only for a new view; a recycled one hands back its
        // holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cp_list_item, parent, false);
            holder = new ProductViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        CpProduct product = products.get(position);

        ImageLoader.getInstance().displayImage(product
                        .getPhoto(),
                holder.photoView,
                imageOptions);

        holder.titleView.setText(product.getTitle());
        holder.contentView.setText(String.valueOf(product.getSubTitle()));
        // The symbol prefix comes from a fixed string resource, so every product shows the same
        // symbol whatever its currency.
        holder.priceView.setText(context.getString(R.string.teacher_withdraw_fuhao) + product.getAmount());
        // The amount must be non-null here. A compareTo result of zero hides the original price,
        // so amount 9.9 against origin 19.9 shows 19.9 struck through, while equal values hide it.
        if (product.getAmount().compareTo(product.getOriginAmount()) != 0) {
            holder.originPriceView.setVisibility(View.VISIBLE);
            holder.originPriceView.setText(context.getString(R.string.teacher_withdraw_fuhao) + product.getOriginAmount());
            holder.originPriceView.getPaint().setFlags(holder.originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.originPriceView.setVisibility(View.GONE);
        }

        // These lines run on both branches; when the label is GONE they change only its hidden
        // text and paint.
        holder.originPriceView.setText(context.getString(R.string.teacher_withdraw_fuhao)+product.getOriginAmount());
        holder.originPriceView.getPaint().setFlags(holder.originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Only the detail layout takes taps, and a fresh listener replaces the one left from the
        // row's earlier product.
        holder.detailLayout.setOnClickListener(createItemClickListener(product, "home"));

        return convertView;
    }

    /**
     * Finds the row's child views once when the row is inflated, so later binds reuse them.
     */
    public static class ProductViewHolder {
        public View itemView;
        public TextView titleView;
        public TextView contentView;
        public RoundHomeImgView photoView;
        public TextView priceView;
        public TextView originPriceView;
        public TextView placeholderView;
        public LinearLayout detailLayout;

        public ProductViewHolder(View view) {
            itemView = view;
            titleView = view.findViewById(R.id.title_tv);
            contentView = view.findViewById(R.id.content_tv);
            photoView = view.findViewById(R.id.photo_iv);
            priceView = view.findViewById(R.id.price_tv);
            originPriceView = view.findViewById(R.id.origin_price_tv);
            detailLayout = view.findViewById(R.id.toDetail);
        }
    }

    private Context getContext() {
        return context;
    }

}
