/*
 * Backs a list or grid of CpProduct entries on a home screen. getView inflates home_cp_item only
 * when no row is recycled, keeps its child views in a CpProductViewHolder set as the view tag,
 * then binds photo, title and subtitle. The listener made per bind by createClickListener, when
 * the network is available, opens WebViewCommonActivity on an HTML page from the app's assets
 * chosen by product id, passing the title along; offline it shows a toast.
 */
package app.home2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.domain.cp.CpProduct;
import net.syrivik.mima96.ui.RoundHomeImgView;

/**
 * 首页CP产品适配器
 */
public class CpProductAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list object, so a null list makes getCount
     * throw.
     */
    public List<CpProduct> products = new ArrayList<>();
    public final LayoutInflater inflater;
    public Context context;
    public final DisplayImageOptions imageOptions;


    public CpProductAdapter(Context context, List<CpProduct> products) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.products = products;
        // One placeholder drawable serves both loading and failure, and photos are cached in
        // memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Returns a new listener per bind that captures one product; connectivity is checked only when
     * clicked.
     */
    public final View.OnClickListener createClickListener(final CpProduct product, final String source) {
        View.OnClickListener observer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, WebViewCommonActivity.class);
                    intent.putExtra("url", "file:///android_asset/cp/" + product.getId() + ".html");
                    intent.putExtra("title", product.getTitle());
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                }
            }
        };

        return observer;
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
    public long getItemId(int i) {
        // Ids are positions, so they change when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        CpProductViewHolder viewHolder = null;

        // New rows are inflated and looked up once; recycled rows return their holder through
        // getTag.
        if (view == null) {
            view = inflater.inflate(R.layout.home_cp_item, viewGroup,false);
            viewHolder = new CpProductViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CpProductViewHolder) view.getTag();
        }

        // All fields are rebound each call because a recycled row still shows the earlier product.
        final CpProduct product = products.get(position);
        ImageLoader.getInstance().displayImage(product.getPhoto(),viewHolder.photoView,imageOptions);
        viewHolder.titleView.setText(product.getTitle());
        // Concatenating with an empty string makes a null subtitle display as the text null rather
        // than passing null to setText.
        viewHolder.contentView.setText(""+product.getSubTitle());
        // Only the toDetail layout handles clicks.
        viewHolder.detailLayout.setOnClickListener(createClickListener(product,"home"));

        return view;
    }


    public static class CpProductViewHolder {

        public View itemView;
        public TextView titleView;
        public TextView contentView;
        public RoundHomeImgView photoView;
        public LinearLayout detailLayout;

        /**
         * The casts assume these ids have these view types in home_cp_item.
         */
        public CpProductViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) this.itemView.findViewById(R.id.title_tv);
            contentView = (TextView) this.itemView.findViewById(R.id.content_tv);
            photoView = (RoundHomeImgView) this.itemView.findViewById(R.id.photo_iv);
            detailLayout = (LinearLayout) this.itemView.findViewById(R.id.toDetail);
        }
    }
}
