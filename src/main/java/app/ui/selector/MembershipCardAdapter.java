/*
 * Renders membership cards in a RecyclerView, styling each row by activation state and level
 * flags. onBindViewHolder first sets the activation icon and the date line. It then picks colours
 * and a background from the first true flag among getIsCjhy, getIsZjhy, getIsGjhy and getIsDsb; in
 * the last two cases getLevelId chooses the exact background. View holders only cache the child
 * views found in v10_member_card_item.
 */
package app.ui.selector;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.uc.MembershipCard;

public class MembershipCardAdapter extends RecyclerView.Adapter<MembershipCardAdapter.MembershipCardViewHolder> {

    public Context context;
    public List<MembershipCard> cards;

    public MembershipCardAdapter(Context context, List<MembershipCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public void onBindViewHolder(
            MembershipCardAdapter.MembershipCardViewHolder holder,
            int position) {
        MembershipCard card = cards.get(position);
        // Each branch sets both the icon and the visibility of the date line, so a recycled holder
        // never keeps the previous card's date state.
        if (card.getIsActivated()) {
            holder.activeView.setBackgroundResource(R.mipmap.member_card_icon_actived);
            holder.activeDateView.setVisibility(View.VISIBLE);
            // getActivatedDate must have at least three dash-separated parts. The first three are
            // shown followed by 年, 月 and 日, and fewer parts throw ArrayIndexOutOfBoundsException.
            holder.activeDateView.setText("激活日期：" +
                    card.getActivatedDate().split("-")[0] + "年" +
                    card.getActivatedDate().split("-")[1] + "月" +
                    card.getActivatedDate().split("-")[2] + "日");
        } else {
            holder.activeView.setBackgroundResource(R.mipmap.member_card_icon_unactived);
            holder.activeDateView.setVisibility(View.GONE); // 未激活时，隐藏激活时间
        }
        // Only the first true flag in this chain is applied; if none is true, none of the level,
        // name or background views is changed during this bind.
        if (card.getIsCjhy()) {
            holder.levelView.setBackgroundColor(Color.parseColor("#544C75"));
            holder.detailLayout.setBackground(context.getDrawable(R.mipmap.member_card_bg_2));
        } else if (card.getIsZjhy()) {
            holder.levelView.setBackgroundColor(Color.parseColor("#DDC9B9"));
            holder.detailLayout.setBackground(context.getDrawable(R.mipmap.member_card_bg_3));
        } else if (card.getIsGjhy()) {
            holder.levelView.setBackgroundColor(Color.parseColor("#D4D9E2"));
            // Only this branch sets the level text colour.
            holder.levelView.setTextColor(Color.parseColor("#2A374A"));
            // Level ids other than 4, 5 and 6 leave the detail background as it was.
            if (card.getLevelId() == 4) {
                holder.detailLayout.setBackground(context.getDrawable(R.mipmap.member_card_bg_4));
            } else if (card.getLevelId() == 5) {
                holder.detailLayout.setBackground(context.getDrawable(R.mipmap.member_card_bg_5));
            } else if (card.getLevelId() == 6) {
                holder.detailLayout.setBackground(context.getDrawable(R.mipmap.member_card_bg_6));
            }
        } else if (card.getIsDsb()) {
            // Only this branch changes the name text colour.
            holder.nameView.setTextColor(Color.parseColor("#E8C78C"));
            holder.levelView.setBackgroundColor(Color.parseColor("#E8C78C"));
            // In this branch the ids 7, 8 and 9 choose the background; any other id leaves it
            // unchanged.
            if (card.getLevelId() == 7) {
                holder.detailLayout.setBackground(context.getDrawable(R.mipmap.member_card_bg_7));
            } else if (card.getLevelId() == 8) {
                holder.detailLayout.setBackground(context.getDrawable(R.mipmap.member_card_bg_8));
            } else if (card.getLevelId() == 9) {
                holder.detailLayout.setBackground(context.getDrawable(R.mipmap.member_card_bg_9));
            }
        }
        holder.itemView.setTag(position);
        // Each bind attaches a fresh listener from createClickListener, replacing the one set when
        // the holder last showed another card.
        holder.itemView.setOnClickListener(createClickListener(card));
    }

    @Override
    public MembershipCardAdapter.MembershipCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view
                = LayoutInflater.from(parent.getContext())
                .inflate(
                        R.layout.v10_member_card_item,
                        parent, false);
        MembershipCardAdapter.MembershipCardViewHolder membershipCardViewHolder
                = new MembershipCardAdapter.MembershipCardViewHolder(view);
        return membershipCardViewHolder;
    }

    public final View.OnClickListener createClickListener(MembershipCard card) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }


    @Override
    public int getItemCount() {
        return cards.size();
    }


    public static class MembershipCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public TextView nameView;

        public TextView levelView;

        public TextView activeView;

        public TextView activeDateView;
        public LinearLayout detailLayout;

        /**
         * Finds the detail layout and four text views in the row that onCreateViewHolder inflates.
         */
        public MembershipCardViewHolder(View itemView) {
            super(itemView);
            detailLayout = itemView.findViewById(R.id.detail_ll);
            nameView = itemView.findViewById(R.id.name_tv);
            levelView = itemView.findViewById(R.id.level_tv);
            activeView = itemView.findViewById(R.id.active_tv);
            activeDateView = itemView.findViewById(R.id.active_date_tv);
        }
    }
}
