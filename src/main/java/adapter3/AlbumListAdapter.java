/*
 * Binds FmAlbum records to RecyclerView rows that show a cover image, a title, a VIP price and a
 * struck-through price line, and makes each row open its album. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its child views in AlbumViewHolder. It then calls
 * onBindViewHolder for each position to fill the row from albums and attach a fresh listener built
 * by createClickListener. The listener checks connectivity, then guest status. Only a logged-in
 * user with a network records an analytics event and reaches the album detail screen.
 */
package adapter3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CurrencyUtil2;
import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {
    /**
     * The constructor stores the caller's list itself, not a copy, so any add or remove the caller
     * makes changes getItemCount at once and must be followed by a notify call on this adapter.
     */
    public List<FmAlbum> albums;
    /**
     * Used for image loading, currency symbol lookup, toasts and starting activities; every click
     * listener reaches it through the enclosing adapter.
     */
    public Context context;

    public AlbumListAdapter(Context context, List<FmAlbum> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder viewHolder, int position) {
        // RecyclerView only passes positions below getItemCount, so this get stays in range as
        // long as the list has not changed since the last notify.
        final FmAlbum album = albums.get(position);
        // Glide ties the request to this context and targets the holder's image view, so a
        // recycled row's earlier load is replaced by this one.
        Glide.with(context).load(album.getPhotoPath()).into(viewHolder.photo);
        viewHolder.title.setText(album.getTitle());
        // The label is the literal VIP: prefix, then the symbol for the album's currency, then the
        // VIP price, e.g. VIP:¥20 when the lookup returns ¥ and the VIP price is 20.
        viewHolder.price.setText("VIP:" + CurrencyUtil2.getCurrencySymbolFor(context, album.getCurrency()) + album.getVipPrice());
        // The second price line stays visible only when price and VIP price compare unequal: price
        // 30 against VIP 20 shows it, while equal prices set GONE so the row gives up that space.
        // Holders are recycled, so both branches must set the visibility.
        if (album.getPrice().compareTo(album.getVipPrice()) != 0) {
            viewHolder.originPrice.setVisibility(View.VISIBLE);
            viewHolder.originPrice.setText(CurrencyUtil2.getCurrencySymbolFor(context, album.getCurrency()) + album.getVipPrice());
            viewHolder.originPrice.getPaint().setFlags(viewHolder.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else
            viewHolder.originPrice.setVisibility(View.GONE);
        // Whichever branch ran, the line ends up showing the currency symbol plus the regular
        // price; only its visibility depends on the comparison above.
        viewHolder.originPrice.setText(CurrencyUtil2.getCurrencySymbolFor(context, album.getCurrency()) + album.getPrice());
        // OR-ing the flag into the current paint flags adds strike-through and keeps any flags
        // already set on the paint.
        viewHolder.originPrice.getPaint().setFlags(viewHolder.originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Stores the bind-time position on the row view as its tag.
        viewHolder.itemView.setTag(position);
        // A new listener on each bind captures this row's album, so a recycled view always opens
        // the album it now shows.
        viewHolder.itemView.setOnClickListener(createClickListener(album));
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // All rows share one layout, so the int argument is ignored; attachToRoot is false because
        // RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v9_zx_teacher_online_list_item, viewGroup, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView price, title, subtitle, originPrice;
        public RoundHomeImgView photo;
        public LinearLayout toDetail;

        /**
         * Looks up each child view once per inflated row, so binds reuse the cached references
         * instead of searching the tree.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_tv);
            photo = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
            price = (TextView) itemView.findViewById(R.id.price_tv);
            originPrice = (TextView) itemView.findViewById(R.id.origin_price_tv);
            toDetail = (LinearLayout) itemView.findViewById(R.id.toDetail);
        }
    }

    /**
     * 为每一行添加点击事件
     *
     * @param item 行数据
     * @return 生成的点击事件
     */
    private View.OnClickListener createClickListener(final FmAlbum item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first: with no network, only a toast appears, even for a
                // guest.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // A guest gets a warning toast and the login screen instead of the detail
                    // page, and no analytics event is recorded.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, context.getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent loginintent = new Intent(context, V9LoginByWxActivity.class);
                        context.startActivity(loginintent);
                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("appVersion", "Android" + CrashApplication.version);
                        params.put("appPlat", "Android");
                        // Records one TEACHER_DETAIL occurrence, segmented by the word Android
                        // joined to the app version value and by the fixed platform Android.
                        Countly.sharedInstance().events().recordEvent("TEACHER_DETAIL", params, 1);
                        Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                        // The detail screen receives the album's id under the key albumid.
                        intent.putExtra("albumid", item.getId());
                        context.startActivity(intent);
                    }
                }
            }
        };
    }

}
