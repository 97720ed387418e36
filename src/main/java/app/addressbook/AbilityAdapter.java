/*
 * Shows a list of UserAbility entries in a RecyclerView, one inflated item layout per entry. Each
 * name is colored by the entry's selected flag, and the first nine rows get their own icon
 * background. Taps go to an OnAbilityClickListener set through setClickListener, along with the
 * row's current adapter position. The list passed to the constructor is kept by reference and read
 * on every bind and count, so changes to it show only after the owner calls a notify method.
 */
package app.addressbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.ab.UserAbility;

public class AbilityAdapter extends RecyclerView.Adapter<AbilityAdapter.AbilityViewHolder> {

    /**
     * Read during binding, so a listener set after rows are bound reaches those rows only when
     * they are bound again.
     */
    public OnAbilityClickListener clickListener;
    public Context context;
    public List<UserAbility> abilities;

    public AbilityAdapter(Context context, List<UserAbility> abilities) {
        this.context = context;
        this.abilities = abilities;
    }

    @Override
    public AbilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v10_cp_career_ability_item, parent, false);
        return new AbilityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AbilityViewHolder holder, int position) {
        // The selected flag picks one of two color resources for the name. Both branches set a
        // color, so a recycled holder never keeps the previous row's color.
        UserAbility ability = abilities.get(position);
        holder.nameText.setText(ability.getName());
        if (ability.getIsSelected()) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.v9_default_color));
        } else {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.c9));
        }
        // Only positions 0 to 8 get a shape background. From position 9 on, the background is
        // cleared.
        if (position == 0) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_1_shape));
        } else if (position == 1) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_2_shape));
        } else if (position == 2) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_3_shape));
        } else if (position == 3) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_4_shape));
        } else if (position == 4) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_5_shape));
        } else if (position == 5) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_6_shape));
        }else if (position == 6) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_7_shape));
        }else if (position == 7) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_8_shape));
        }else if (position == 8) {
            holder.iconText.setBackground(context.getDrawable(R.drawable.v10_ab_user_ability_9_shape));
        } else {
            // Clearing is needed because holders are recycled: a holder that showed one of the
            // shapes would otherwise keep it at a later position.
            holder.iconText.setBackground(null);
        }
        // 设置点击监听
        holder.itemView.setTag(position);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time rather than the bound value, so it follows
                    // moves made since binding. It is NO_POSITION (-1) if the row is being
                    // removed, and that value is passed on unchanged.
                    int position = holder.getBindingAdapterPosition();
                    clickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }
    
    /**
     * Returns a listener whose onClick does nothing; the ability argument is not read.
     */
    public final View.OnClickListener createNoOpClickListener(final UserAbility ability) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

    @Override
    public int getItemCount() {
        return abilities.size();
    }

    public static class AbilityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView iconText;

        public AbilityViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_tv);
            iconText = itemView.findViewById(R.id.icon_tv);
        }
    }

    /**
     * Receives the tapped row view and its binding adapter position.
     */
    public interface OnAbilityClickListener {
        void onItemClick(View view, int position);
    }

    public void setClickListener(OnAbilityClickListener listener) {
        this.clickListener = listener;
    }
}
