/*
 * Lets the user tick coupons from a list passed in by the caller and returns the ticked ones.
 * onCreate reads the coupons, the ids already chosen and a mode from the Intent. Before the views
 * are built, it turns the ids into selectedCoupons by matching each one against the coupons, so
 * the first draw already shows the ticks. Each row tap adds or removes that coupon in
 * selectedCoupons and redraws the list. Confirm sends selectedCoupons back under "list" with
 * result code 2 or 3 to match the mode; any other mode finishes without setting a result here.
 */
package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.StatusBarHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CouponRecord;

public class V10ActivityHongbaoListActivity extends Activity {

    ImageButton backButton;
    TextView titleView;
    TextView confirmButton;
    ListView listView;
    CouponListAdapter adapter;
    List<CouponRecord> coupons = new ArrayList<CouponRecord>();
    List<Integer> pendingIds = new ArrayList<Integer>();

    /**
     * Coupon ids the caller had already picked, read from the "list2" extra, which replaces this
     * empty list.
     */
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * Holds references taken from coupons itself, so contains and indexOf in the adapter find the
     * same objects whether or not CouponRecord overrides equals.
     */
    List<CouponRecord> selectedCoupons = new ArrayList<CouponRecord>();
    LayoutInflater inflater;


    /**
     * Read from the "index" extra, or -1 when the extra is missing. It also chooses the title and
     * the row text, and it sets the result code, where 3 is the second code returned.
     */
    int mode;// 2: 课程券

    /**
     * Resets a non-1.0 system font scale on every lookup, so sp text sizes ignore the user's font
     * setting.
     */
    @Override
    public Resources getResources() {
        // 禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }

        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_activity_hongbao_list);
        StatusBarHelper.setStatusBar(this, true);
        inflater = LayoutInflater.from(this);
        coupons = (ArrayList<CouponRecord>) getIntent().getSerializableExtra("list");
        selectedIds = getIntent().getIntegerArrayListExtra("list2");
        mode = getIntent().getIntExtra("index",-1);
        if (selectedIds.size() > 0) {
            // For each selected id, the inner loop scans coupons and stops at the first coupon
            // whose id matches. The Integer from selectedIds is unboxed, so the comparison is
            // numeric. An id with no matching coupon adds nothing, and a repeated id adds the same
            // coupon twice.
            for (int j = 0; j < selectedIds.size(); j++) {
                for (int k = 0; k < coupons.size(); k++) {
                    Log.i("id=", (coupons.get(k).getId().intValue() == selectedIds.get(j)) + "");
                    if (coupons.get(k).getId().intValue() == selectedIds.get(j)) {
                        selectedCoupons.add(coupons.get(k));
                        Log.i("size=", selectedCoupons.size() + "");
                        break;
                    }
                    Log.i("size==", selectedCoupons.size() + "");
                }
            }
            Log.i("size===", selectedCoupons.size() + "");
        }
        // initViews must run after mode is read because the title depends on it, and after
        // selectedCoupons is filled so the first draw shows the ticks.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("list", (Serializable) selectedCoupons);
                // Mode 2 returns code 2 and mode 3 returns code 3; for -1 or any other mode, no
                // result is set before finish.
                if (mode == 2) {
                    setResult(2, intent);
                } else if(mode == 3){
                    setResult(3, intent);
                }
                finish();
            }
        });
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        confirmButton = findViewById(R.id.sure);
        titleView = findViewById(R.id.title);
        // Mode 2 uses the select_kcq title string; every other mode, including -1, uses select_hb.
        if (mode == 2) {
            titleView.setText(getResources().getString(R.string.select_kcq));
        } else {
            titleView.setText(getResources().getString(R.string.select_hb));
        }
        listView = findViewById(R.id.listView);
        adapter = new CouponListAdapter(coupons);
        listView.setAdapter(adapter);

    }

    /**
     * list adapter
     */
    class CouponListAdapter extends BaseAdapter {

        /**
         * The list passed in from initViews, which is the same object as the activity's coupons
         * field.
         */
        private List<CouponRecord> coupons;

        CouponListAdapter(List<CouponRecord> coupons) {
            this.coupons = coupons;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.coupon_new_list_item, parent, false);
                holder = new CouponViewHolder();
                holder.titleView = convertView.findViewById(R.id.title);
                holder.timeView = convertView.findViewById(R.id.time);
                holder.snView = convertView.findViewById(R.id.sn);
                holder.selectIcon = convertView.findViewById(R.id.select);
                holder.stateIcon = convertView.findViewById(R.id.state);
                holder.rowLayout = convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }

            final CouponRecord coupon = coupons.get(position);
            holder.titleView.setText(coupon.getTitle());
            // Mode 2 rows show the coupon's sn after a 券号 label; other modes show its price after
            // a ¥ amount label.
            if (mode == 2) {
                holder.snView.setText("券号：" + coupon.getSn());
            } else {
                holder.snView.setText("金额:¥" + coupon.getPrice());
            }
            // The state icon is hidden on every row, whether new or recycled.
            holder.stateIcon.setVisibility(View.GONE);
            // The tick icon comes from membership in selectedCoupons on each bind, so a recycled
            // row never keeps the previous coupon's icon.
            if (selectedCoupons.contains(coupon)) {
                holder.selectIcon.setBackgroundResource(R.drawable.enroll_man);
            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.enroll_white);
            }

            // A failure while setting or logging the duration is caught, so the rest of the row
            // still binds and the list keeps drawing.
            try {
                holder.timeView.setText(coupon.getDuration());
                Log.i("time=", coupon.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap removes the coupon if it is selected, or else appends it.
                    // notifyDataSetChanged then rebinds every visible row so the icons follow the
                    // new selection.
                    if (selectedCoupons.contains(coupon)) {
                        int i = selectedCoupons.indexOf(coupon);
                        selectedCoupons.remove(i);
                    } else {
                        if (mode == 2) {
                            selectedCoupons.add(coupon);
                        } else {
                            selectedCoupons.add(coupon);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    static class CouponViewHolder {
        TextView titleView;
        TextView timeView;
        TextView snView;
        ImageView stateIcon;
        ImageView selectIcon;
        RelativeLayout rowLayout;
    }

    /**
     * Countly session tracking starts here and stops in onStop, matching the screen's visible
     * lifetime.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Countly SDK
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Countly SDK
        Countly.sharedInstance().onStop();
    }
}
