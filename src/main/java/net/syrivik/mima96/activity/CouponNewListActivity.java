/*
 * Shows coupon records passed in by the launching screen as a list, lets the user tick them, and
 * returns the ticked ones. onCreate reads the records, a list of preselected ids and a mode number
 * from the intent, turns the ids into selectedCoupons, then builds the views and binds the
 * buttons. The adapter draws each row from the shared selectedCoupons list, edits that list on row
 * taps and then asks the list to redraw. Mode 2 shows coupon numbers and lets taps add picks
 * freely, while a tap in mode 3 replaces the earliest pick; on confirm the mode becomes the result
 * code.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CouponRecord;

public class CouponNewListActivity extends Activity {
    public TextView sureButton;
    public TextView titleView;
    public ImageButton backButton;
    /**
     * Read from the "index" extra and -1 when absent; 2 and 3 are the values the code branches on,
     * and they are also the result codes set on confirm.
     */
    public int mode;
    public List<CouponRecord> coupons = new ArrayList<>();
    public ListView listView;
    public CouponListAdapter adapter;
    /**
     * Ids from the "list2" extra, used only in onCreate to seed selectedCoupons.
     */
    public ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Records currently ticked, shared with the adapter; membership is tested with contains and
     * indexOf, so it relies on CouponRecord equality.
     */
    public List<CouponRecord> selectedCoupons = new ArrayList<>();
    public LayoutInflater inflater;
    public List<Integer> pickedIds = new ArrayList<>();

    // Ignore the system font scale so the layouts keep their sizes.
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // The configuration is touched only when the scale differs from 1, so once it has been
        // reset, later calls skip the update.
        if (!(resources == null || resources.getConfiguration() == null || resources.getConfiguration().fontScale == 1.0f)) {
            resources.getConfiguration().fontScale = 1.0f;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Binds rows from the list it is given, which is the activity's coupons list, so row positions
     * match that list.
     */
    public class CouponListAdapter extends BaseAdapter {
        public List<CouponRecord> coupons;

        public CouponListAdapter(List<CouponRecord> list) {
            this.coupons = list;
        }

        @Override
        public int getCount() {
            return this.coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return this.coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            CouponViewHolder holder;
            // Inflates the row and looks up its child views only for a new row; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = CouponNewListActivity.getInflater(CouponNewListActivity.this).inflate(R.layout.coupon_new_list_item, viewGroup, false);
                holder = new CouponViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.snView = (TextView) convertView.findViewById(R.id.sn);
                holder.selectView = (ImageView) convertView.findViewById(R.id.select);
                holder.stateView = (ImageView) convertView.findViewById(R.id.state);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            final CouponRecord coupon = this.coupons.get(position);
            holder.titleView.setText(coupon.getTitle());
            // Mode 2 shows the coupon number; any other mode, including -1, shows the amount.
            if (CouponNewListActivity.getMode(CouponNewListActivity.this) == 2) {
                holder.snView.setText("券号：" + coupon.getSn());
            } else {
                holder.snView.setText("金额:¥" + coupon.getPrice());
            }
            // The state icon is never shown.
            holder.stateView.setVisibility(View.GONE);
            // The tick icon is set again on every bind because a recycled row keeps the background
            // of the record it showed before.
            if (selectedCoupons.contains(coupon)) {
                holder.selectView.setBackgroundResource(R.drawable.enroll_man);
            } else {
                holder.selectView.setBackgroundResource(R.drawable.enroll_white);
            }
            // The duration is wrapped so that any exception from setting or logging it still
            // leaves the rest of the row drawn.
            try {
                holder.timeView.setText(coupon.getDuration());
                Log.i("time=", coupon.getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is set again on every bind because it captures this row's record, and a
            // recycled row would otherwise act on its old record. Example in mode 3 with A ticked:
            // tapping B removes A at index 0 and adds B, and tapping B again leaves nothing
            // ticked. In mode 2 the same taps give A and B, then A alone.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedCoupons.contains(coupon)) {
                        selectedCoupons.remove(selectedCoupons.indexOf(coupon));
                    } else {
                        // Mode 3 allows only a single selection.
                        if (CouponNewListActivity.getMode(CouponNewListActivity.this) == 3 && selectedCoupons.size() > 0) {
                            selectedCoupons.remove(0);
                        }
                        selectedCoupons.add(coupon);
                    }
                    // Redraws every row so that rows that were not tapped also get the right icon,
                    // such as the one dropped in mode 3.
                    CouponNewListActivity.getAdapter(CouponNewListActivity.this).notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    public static class CouponViewHolder {
        public ImageView selectView;
        public ImageView stateView;
        public TextView timeView;
        public TextView titleView;
        public TextView snView;
        public RelativeLayout itemLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_new_list);
        this.inflater = LayoutInflater.from(this);
        this.coupons = (ArrayList) getIntent().getSerializableExtra("list");
        this.selectedIds = getIntent().getIntegerArrayListExtra("list2");
        this.mode = getIntent().getIntExtra("index", -1);
        // For each preselected id, takes the first record with that id and stops scanning. An id
        // with no match adds nothing, and an id given twice adds its record twice. Example: ids
        // [7, 9] over records with ids 9 then 7 give selectedCoupons [record 7, record 9], in id
        // order.
        if (this.selectedIds.size() > 0) {
            for (int i = 0; i < this.selectedIds.size(); i++) {
                for (int j = 0; j < this.coupons.size(); j++) {
                    Log.i("id=", "" + (this.coupons.get(j).getId().intValue() == this.selectedIds.get(i).intValue()));
                    // intValue on both sides compares the numbers, not the identity of the Integer
                    // objects.
                    if (this.coupons.get(j).getId().intValue() == this.selectedIds.get(i).intValue()) {
                        this.selectedCoupons.add(this.coupons.get(j));
                        Log.i("size=", "" + this.selectedCoupons.size());
                        break;
                    } else {
                        Log.i("size==", "" + this.selectedCoupons.size());
                    }
                }
            }
            Log.i("size===", "" + this.selectedCoupons.size());
        }
        // Must come after the extras are read, because initViews picks the title from mode and
        // hands coupons to the adapter.
        initViews();
        bindListeners();
    }

    public final void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.back);
        this.sureButton = (TextView) findViewById(R.id.sure);
        this.titleView = (TextView) findViewById(R.id.title);
        if (this.mode == 2) {
            this.titleView.setText(getResources().getString(R.string.select_kcq));
        } else {
            this.titleView.setText(getResources().getString(R.string.select_hb));
        }
        this.listView = (ListView) findViewById(R.id.listView);
        this.adapter = new CouponListAdapter(this.coupons);
        this.listView.setAdapter(this.adapter);
    }

    public final void bindListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponNewListActivity.this.finish();
            }
        });
        this.sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Sends the ticked records back under "list". For a mode other than 2 or 3 no
                // result is set, so the caller gets the default canceled result.
                intent.putExtra("list", (Serializable) selectedCoupons);
                if (CouponNewListActivity.getMode(CouponNewListActivity.this) == 2) {
                    CouponNewListActivity.this.setResult(2, intent);
                } else if (CouponNewListActivity.getMode(CouponNewListActivity.this) == 3) {
                    CouponNewListActivity.this.setResult(3, intent);
                }
                CouponNewListActivity.this.finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking follows this activity's start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * These static accessors let the adapter and the listeners read the activity's fields.
     */
    public static CouponListAdapter getAdapter(CouponNewListActivity couponNewListActivity) {
        return couponNewListActivity.adapter;
    }

    public static int getMode(CouponNewListActivity couponNewListActivity) {
        return couponNewListActivity.mode;
    }

    public static LayoutInflater getInflater(CouponNewListActivity couponNewListActivity) {
        return couponNewListActivity.inflater;
    }
}
