/*
 * Binds a list of CntKnowledge items into RecyclerView rows and sends a tap on a row to a screen
 * chosen by the item's id. onCreateViewHolder inflates a row and caches its child views in
 * KnowledgeViewHolder. onBindViewHolder fills in the photo through Glide, the title, the subtitle
 * and the price labels, then attaches a listener from createItemClickListener that captures that
 * item. The listener checks the network and the guest state before it picks a target. The context
 * and the list given to the constructor are held by reference and read on every bind and every
 * click.
 */
package app.adapter;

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
import app.util.HologramUrls;
import app.util.NetworkUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.cp.V10CpDiscIntroFreeActivity;
import net.syrivik.mima96.activity.cp.V10CpDiscIntroPayActivity;
import net.syrivik.mima96.activity.cp.V10CpDlgIntroFreeActivity;
import net.syrivik.mima96.activity.cp.V10CpDlgIntroPayActivity;
import net.syrivik.mima96.activity.cp.V10CpDreamIntroActivity;
import net.syrivik.mima96.activity.cp.V10CpTreeIntroActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.KnowledgeViewHolder> {

    /**
     * Used for Glide, string and currency lookups and for startActivity in the click listener; no
     * new-task flag is set there, so this should be an Activity context.
     */
    public Context context;

    /**
     * Held by reference and read by position on each bind, so changes to this list show only after
     * the owner notifies the adapter.
     */
    public List<CntKnowledge> items;

    public KnowledgeAdapter(Context context, List<CntKnowledge> items) {
        this.context = context;
        this.items = items;
    }


    /**
     * Builds the tap handler for one item; the item is captured at bind time, so the target
     * follows the data that row showed when it was bound.
     */
    private View.OnClickListener createItemClickListener(final CntKnowledge knowledge) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {

                    // Guests get a toast and the login screen and nothing else opens, whatever the
                    // item's id.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getContext(), V9LoginByWxActivity.class);
                        getContext().startActivity(intent);
                        return;
                    }

                    // Ids 13 to 18 each map to one intro activity, and that activity receives only
                    // the title extra.
                    if (knowledge.getId() == 13) {
                        Intent intent = new Intent(getContext(), V10CpDiscIntroFreeActivity.class);
                        intent.putExtra("title", knowledge.getTitle());
                        getContext().startActivity(intent);
                    } else if (knowledge.getId() == 14) {
                        Intent intent = new Intent(getContext(), V10CpDiscIntroPayActivity.class);
                        intent.putExtra("title", knowledge.getTitle());
                        getContext().startActivity(intent);
                    } else if (knowledge.getId() == 15) {
                        Intent intent = new Intent(getContext(), V10CpDlgIntroPayActivity.class);
                        intent.putExtra("title", knowledge.getTitle());
                        getContext().startActivity(intent);
                    } else if (knowledge.getId() == 16) {
                        Intent intent = new Intent(getContext(), V10CpDlgIntroFreeActivity.class);
                        intent.putExtra("title", knowledge.getTitle());
                        getContext().startActivity(intent);
                    } else if (knowledge.getId() == 17) {
                        Intent intent = new Intent(getContext(), V10CpTreeIntroActivity.class);
                        intent.putExtra("title", knowledge.getTitle());
                        getContext().startActivity(intent);
                    } else if (knowledge.getId() == 18) {
                        Intent intent = new Intent(getContext(), V10CpDreamIntroActivity.class);
                        intent.putExtra("title", knowledge.getTitle());
                        getContext().startActivity(intent);
                    }
                    else if (knowledge.getId() <= 12) {
                        // Only ids of 12 or below get here, so any id above 18 falls through every
                        // branch and the tap does nothing; for example, id 20 opens nothing. The
                        // page address comes from HologramUrls for this id.
                        String url = HologramUrls.getIntroPagePath(getContext(),knowledge.getId());
                        Intent intent = new Intent(getContext(),V9TravelWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", knowledge.getTitle());

                        // Only ids up to 10 add the share extras; ids 11 and 12 open the same web
                        // view without sharing. The share link ends in the item id and carries the
                        // current user's uid as refid, so id 5 gives the path segment 5 followed
                        // by that uid.
                        if (knowledge.getId() <= 10) {
                            intent.putExtra("isShare", true);
                            intent.putExtra("shareUrl",
                                    "https://wx.example/cp/product/"+knowledge.getId()+"?refid="+CrashApplication.getInstance().getUid());
                            intent.putExtra("shareContent", knowledge.getSubTitle());
                            intent.putExtra("sharePhoto", knowledge.getPhoto());
                        }
                        getContext().startActivity(intent);
                    }
                } else {
                    // Offline taps only show this toast; no screen opens.
                    Toast.makeText(getContext(), getContext().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    public static class KnowledgeViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public RoundHomeImgView photoView;
        public TextView priceView;
        public TextView originPriceView;
        public TextView vipPriceView;
        public TextView spareView;

        public KnowledgeViewHolder(View v) {
            super(v);
            titleView = itemView.findViewById(R.id.title_tv);
            contentView = itemView.findViewById(R.id.content_tv);
            photoView = itemView.findViewById(R.id.photo_iv);
            priceView = itemView.findViewById(R.id.price_tv);
            originPriceView = itemView.findViewById(R.id.origin_price_tv);
            vipPriceView = itemView.findViewById(R.id.vip_price_tv);
        }
    }

    /**
     * Every label's visibility is set on each path because a recycled row still holds the state of
     * the item it showed before.
     */
    @Override
    public void onBindViewHolder(KnowledgeViewHolder holder, int position) {

        CntKnowledge knowledge = items.get(position);

        // Glide ties the load to the context's lifecycle, and loading into a view drops any
        // earlier pending request for that recycled view.
        Glide.with(context).load(knowledge.getPhoto()).into(holder.photoView);
        holder.titleView.setText(knowledge.getTitle());
        // String.valueOf turns a null subtitle into the text "null" instead of throwing.
        holder.contentView.setText(String.valueOf(knowledge.getSubTitle()));
        // The prefix is the symbol CurrencyUtil2 looks up for the item's currency, followed by the
        // amount as text.
        holder.priceView.setText(CurrencyUtil2.getCurrencySymbolFor(context, knowledge.getCurrency()) + knowledge.getAmount());

        // A missing amount hides all three price labels with INVISIBLE, which keeps their space so
        // the row's layout stays the same.
        if(knowledge.getAmount() != null) {
            holder.priceView.setVisibility(View.VISIBLE);
            //如果定价与原价不同，则在原价上显示一根删除线
            if (knowledge.getAmount().compareTo(knowledge.getOriginAmount()) != 0) {
                holder.originPriceView.setVisibility(View.VISIBLE);
                holder.originPriceView.setText(CurrencyUtil2.getCurrencySymbolFor(context, knowledge.getCurrency()) + knowledge.getOriginAmount());
                holder.originPriceView.getPaint().setFlags(holder.originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.originPriceView.setVisibility(View.GONE);
            }

            // These two lines run on both branches above; while the label is GONE they change only
            // its hidden text and paint.
            holder.originPriceView.setText(CurrencyUtil2.getCurrencySymbolFor(context, knowledge.getCurrency()) + knowledge.getOriginAmount());
            holder.originPriceView.getPaint().setFlags(holder.originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The VIP label appears only for priced items with id 12 or below, which are the items
            // that open the web view on tap.
            if (knowledge.getId() <= 12) {
                holder.vipPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.vipPriceView.setVisibility(View.GONE);
            }
        }else{
            holder.priceView.setVisibility(View.INVISIBLE);
            holder.originPriceView.setVisibility(View.INVISIBLE);
            holder.vipPriceView.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setTag(position);

        // A new listener is attached on each bind and replaces the one left from the row's earlier
        // item.
        holder.itemView.setOnClickListener(createItemClickListener(knowledge));
    }

    /**
     * Inflates with attachToRoot false: the parent supplies the layout params and RecyclerView
     * adds the view itself.
     */
    @Override
    public KnowledgeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v9_cp_list_item, parent, false);

        return new KnowledgeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Reads the size on every call, so the count follows the held list as it changes.
        return items.size();
    }

    /**
     * The listener calls this to reach the adapter's context.
     */
    private Context getContext() {
        return context;
    }
}
