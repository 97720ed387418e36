/*
 * Shows a list of HongbaoRecord coupons in a RecyclerView, one card per record with its amount,
 * scope name, duration, usage condition and a badge picked by scope. A transfer link appears only
 * on records not yet transferred. Each bind attaches two new click listeners that capture that
 * row's record. One opens the transfer screen with the record. The other checks the network and
 * guest status, then sends the user to the screen that matches the record's scope. The context
 * given to the constructor is shared by every listener through the static getContext, and it must
 * be able to start activities.
 */
package app.coupon.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConfig;
import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CouponHongbaoTransferActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.HongbaoRecord;

public class HongbaoAdapter extends RecyclerView.Adapter<HongbaoAdapter.HongbaoViewHolder> {

    /**
     * The constructor stores the caller's list reference as is. Binding indexes it by adapter
     * position and getItemCount returns its size, so after the caller changes it the adapter needs
     * a matching notify call.
     */
    public List<HongbaoRecord> records;
    /**
     * Used for string lookups and as the starting context for every activity and toast launched
     * from the click listeners.
     */
    public Context context;

    public HongbaoAdapter(Context context, List<HongbaoRecord> immutableRecords) {
        this.context = context;
        this.records = immutableRecords;
    }

    @Override
    public HongbaoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item itself; passing the parent
        // still applies the layout params declared in the item XML.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v9_hongbao_item, parent, false);
        HongbaoViewHolder vh = new HongbaoViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(HongbaoViewHolder holder, final int position) {
        HongbaoRecord record = records.get(position);
        // The view starts as GONE because holders are recycled, and a row that once showed the
        // transfer link would otherwise keep it. It becomes VISIBLE only when getIsTransfer() is
        // false, so a record with isTransfer true keeps the link hidden.
        holder.presentText.setVisibility(View.GONE);
            if(!record.getIsTransfer()){
                holder.presentText.setVisibility(View.VISIBLE);
            }

        // The constant-first equals gives false rather than throwing on a null scope. Only
        // "enrollment" gets the xianding badge; every other scope, null included, gets manjian.
        if ("enrollment".equals(record.getScope())) {
            holder.titleImage.setBackgroundResource(R.drawable.xianding);
        } else {
            holder.titleImage.setBackgroundResource(R.drawable.manjian);
        }
        // The amount is the teacher_withdraw_fuhao string followed directly by the price, so a
        // price of 20 gives that prefix plus "20".
        holder.moneyText.setText(context.getString(R.string.teacher_withdraw_fuhao) + String.valueOf(record.getPrice()));
        holder.scopeText.setText(String.valueOf((record.getScopeName())));
        holder.timeText.setText(String.valueOf(record.getDuration()));
        holder.useRuleText.setText(record.getUseCondition());
        // Tags the item view with its bound position; nothing in this file reads the tag back.
        holder.itemView.setTag(position);
        // Both listeners are rebuilt on each bind, so a recycled holder drops the listeners that
        // captured its previous record.
        holder.useButton.setOnClickListener(useClickListener(record));
        holder.presentText.setOnClickListener(transferClickListener(record));

    }

    /**
     * Looks up the item's views once per inflated layout, so later binds reuse these references
     * instead of searching the view tree again.
     */
    public static class HongbaoViewHolder extends RecyclerView.ViewHolder {
        public TextView scopeText;
        public TextView timeText;
        public TextView useRuleText;
        public TextView moneyText;
        public TextView presentText;
        public ImageView useButton;
        public ImageView titleImage;

        public HongbaoViewHolder(View itemView) {
            super(itemView);
            scopeText = (TextView) itemView.findViewById(R.id.scope_tv);
            titleImage = (ImageView) itemView.findViewById(R.id.title_tv);
            timeText = (TextView) itemView.findViewById(androidx.media.R.id.time);
            useRuleText = (TextView) itemView.findViewById(R.id.use_rule);
            moneyText = (TextView) itemView.findViewById(R.id.money);
            useButton = (ImageView) itemView.findViewById(R.id.use);
            presentText = (TextView) itemView.findViewById(R.id.present_tv);
        }
    }

    /**
     * The record id goes as an int extra and the whole record as a second extra. Because putExtra
     * compiles with the record, HongbaoRecord must be Serializable or Parcelable.
     */
    public final View.OnClickListener transferClickListener(final HongbaoRecord record) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int recordId = record.getId();
                Intent intent = new Intent(getContext(HongbaoAdapter.this),
                        CouponHongbaoTransferActivity.class);

                intent.putExtra("recordId", recordId);
                intent.putExtra("record", record);

                getContext(HongbaoAdapter.this).startActivity(intent);
            }
        };
    }

    /**
     * The checks run in a fixed order. With no network the user sees a toast and nothing else
     * happens. A guest user is sent to the WeChat login screen. Only a logged-in user is routed by
     * the record's scope.
     */
    public final View.OnClickListener useClickListener(final HongbaoRecord record) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!NetworkUtils.isNetworkAvailable(getContext(HongbaoAdapter.this))){
                    Toast.makeText(getContext(HongbaoAdapter.this), getContext(HongbaoAdapter.this).getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                } else if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(HongbaoAdapter.this), getContext(HongbaoAdapter.this).getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(HongbaoAdapter.this), V9LoginByWxActivity.class);
                    getContext(HongbaoAdapter.this).startActivity(intent);
                } else {
                    // "orders_app" and "vip_orders" share this branch. It records one
                    // TO_APP_RECHARGE analytics event, then opens the VIP purchase screen with
                    // productType "membercenter".
                    if ("orders_app".equals(record
                            .getScope())
                            || "vip_orders".equals(record
                            .getScope())) {
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        // The version string is joined straight after "Android" with no separator.
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "membercenter");
                        // The last argument is the event count, here 1 per tap.
                        ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
                        Intent intent = new Intent(getContext(HongbaoAdapter.this), V9BuyVipActivity.class);
                        intent.putExtra("productType", "membercenter");
                        getContext(HongbaoAdapter.this).startActivity(intent);
                    } else if ("fm_orders".equals(record
                            .getScope())) {
                        // Network availability is read again at tap time. When offline, the same
                        // no_network toast shows and no screen opens.
                        if (NetworkUtils
                                .isNetworkAvailable(getContext(HongbaoAdapter.this))) {
                            Intent intent = new Intent(
                                    getContext(HongbaoAdapter.this),
                                    V9FMHomeActivity.class);
                            getContext(HongbaoAdapter.this).startActivity(
                                    intent);
                        } else {
                            Toast.makeText(
                                    getContext(HongbaoAdapter.this),
                                    getContext(HongbaoAdapter.this).getString(
                                            R.string.no_network),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else if ("guide_orders".equals(record
                            .getScope())) {
                        if (NetworkUtils
                                .isNetworkAvailable(getContext(HongbaoAdapter.this))) {
                            // Writes the shared static AppConfig.counterK just before the guide
                            // list opens; it is set only on the online path.
                            AppConfig.counterK = 2;
                            Intent intent = new Intent(
                                    getContext(HongbaoAdapter.this),
                                    V9ZxGuideListActivity.class);
                            // The guide list is opened with type "two".
                            intent.putExtra("type", "two");
                            getContext(HongbaoAdapter.this).startActivity(
                                    intent);
                        } else {
                            Toast.makeText(
                                    getContext(HongbaoAdapter.this),
                                    getContext(HongbaoAdapter.this).getString(
                                            R.string.no_network),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if("coupon_course_orders".equals(record.getScope())){
                        Intent intent = new Intent(getContext(HongbaoAdapter.this),V9CouponCenterActivity.class);
                        getContext(HongbaoAdapter.this).startActivity(intent);
                    }
                    else if ("report_orders".equals(record
                            .getScope())) {
                        Intent intent = new Intent(getContext(HongbaoAdapter.this),V9CountActivity.class);
                        // The report screen is opened with flag 3.
                        intent.putExtra("flag", 3);
                        getContext(HongbaoAdapter.this).startActivity(intent);
                    }
                    else if("enrollment".equals(record
                            .getScope())){
                        Intent intent = new Intent(getContext(HongbaoAdapter.this),V9ActivityListActivity.class);
                        // The series extra is a query-style string with series fixed at -1 and the
                        // record's phase appended; for example, phase 4 gives "series=-1&phase=4".
                        intent.putExtra("series","series=-1&phase="+record.getPhase());
                        intent.putExtra("title",getContext(HongbaoAdapter.this).getString(R.string.coupon_filter_phase));
                        // The sid and id extras are fixed at -1 and 0 for every enrollment coupon.
                        intent.putExtra("sid",-1);
                        intent.putExtra("id",0);
                        getContext(HongbaoAdapter.this).startActivity(intent);
                    }else if("all".equals(record
                            .getScope())){
                        Intent intent=new Intent(getContext(HongbaoAdapter.this),MainActivityV9.class);
                        // The two flags are separate bits, so adding them sets both. The existing
                        // task is cleared and the main screen starts as the new root.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK+ Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(HongbaoAdapter.this).startActivity(intent);
                    }else {
                        // Any scope not matched above, null included, restarts the main screen the
                        // same way "all" does.
                        Intent intent=new Intent(getContext(HongbaoAdapter.this),MainActivityV9.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK+ Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext(HongbaoAdapter.this).startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Static accessor that the anonymous listeners call with HongbaoAdapter.this to reach the
     * shared context.
     */
    public static Context getContext(HongbaoAdapter adapter) {
        return adapter.context;
    }
}
