/*
 * Draws a vertical order-status timeline in a list, with one row per OrderState. Each row's layout
 * holds top, center and bottom variants, and getView picks one by position. The first state, the
 * middle states and the last state therefore look different, and a single state uses the top
 * variant without its connecting line. The title, optional remark and creation time are then
 * filled from the state at that position.
 */
package app.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.syrivik.mima96.domain.OrderState;

public class OrderStateAdapter extends BaseAdapter {

    /**
     * Row views are looked up once for each inflated view and stored in its tag.
     */
    public static class OrderStateHolder {
        //整个每一项
        public View rootView;
        //订单状态文字
        public TextView stateText,
                //引言（若无，则隐藏）
                introText,
                //日期
                dateText;
        //上中下3个布局
        public LinearLayout topLayout,
                bottomLayout,
                centerLayout;
        public ImageView imageView;
        public ImageView lineView;
        public ImageView centerIcon;

        public OrderStateHolder(View rootView) {
            this.rootView = rootView;

            // centerIcon is resolved through a different R class from the one used for the other
            // views.
            centerIcon = (ImageView) rootView.findViewById(com.mobile.auth.R.id.center);

            imageView = (ImageView) rootView.findViewById(net.syrivik.mima96.R.id.im_view);
            lineView = (ImageView) rootView.findViewById(net.syrivik.mima96.R.id.line_iv);
            centerLayout = (LinearLayout) this.rootView.findViewById(net.syrivik.mima96.R.id.ll_center);
            bottomLayout = (LinearLayout) this.rootView.findViewById(net.syrivik.mima96.R.id.ll_bottom);
            topLayout = (LinearLayout) this.rootView.findViewById(net.syrivik.mima96.R.id.ll_top);
            stateText = (TextView) this.rootView.findViewById(net.syrivik.mima96.R.id.order_state_tvover);
            introText = (TextView) this.rootView.findViewById(net.syrivik.mima96.R.id.tv_introduce);
            dateText = (TextView) this.rootView.findViewById(net.syrivik.mima96.R.id.order_date);
        }
    }

    public Context context;
    public List<OrderState> states;
    public LayoutInflater inflater;

    /**
     * Takes the inflater from the caller instead of deriving it from context; context is still
     * needed for the color resources.
     */
    public OrderStateAdapter(Context context, List<OrderState> states, LayoutInflater inflater) {
        this.context = context;
        this.states = states;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // states must be non-null; an empty list yields 0 rows.
        if (states.size() > 0) {
            return states.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return states.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        OrderStateHolder holder = null;
        if (convertView == null) {
            // With a null parent, the row root's layout_ attributes are not applied, and the list
            // assigns default layout params.
            convertView = inflater.inflate(net.syrivik.mima96.R.layout.order_state_item, null);
            holder = new OrderStateHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderStateHolder) convertView.getTag();
        }


        //上布局
        if (i == 0) {
            //如果是所有状态中的第一个，也是最后一个，不显示梯型线
            if (i == states.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            // Every branch sets all three layouts, because a recycled row may still show another
            // variant. With 3 states, position 0 is top with its line, 1 is center and 2 is
            // bottom; with 1 state, position 0 is top without the line.
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.centerLayout.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            //设置字体颜色

            holder.stateText.setTextColor(context.getResources().getColor(net.syrivik.mima96.R.color.text_color_lan));
        } else {//中布局（含所有说明阶段和最后的状态）
            //如果是中层的最后一个，选择最后一个布局
            if (i == states.size() - 1) {
                holder.topLayout.setVisibility(View.GONE);
                holder.centerLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                //设置字体颜色
                holder.stateText.setTextColor(context.getResources().getColor(net.syrivik.mima96.R.color.shake_reslut_ling_bg));
            } else {//全中布局
                holder.topLayout.setVisibility(View.GONE);
                holder.centerLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
                //设置字体颜色
                holder.stateText.setTextColor(context.getResources().getColor(net.syrivik.mima96.R.color.shake_reslut_ling_bg));
            }
        }
        // The title is set on every row, whichever variant is shown.
        holder.stateText.setText(states.get(i).getTitle());
        // Only a null remark hides the intro; an empty string still leaves the view visible and
        // empty.
        if (states.get(i).getRemark() == null) {
            holder.introText.setVisibility(View.GONE);
        } else {
            holder.introText.setVisibility(View.VISIBLE);
            holder.introText.setText(states.get(i).getRemark());
        }
        // createdAt is shown as given, with no formatting applied here.
        holder.dateText.setText(states.get(i).getCreatedAt());

        return convertView;
    }
}
