/*
 * Lets the user choose one coupon, or none, from a list handed in by the caller. onCreate takes
 * the records from the "list" extra and the current choice from "sn". initView builds the list, or
 * an empty message, and sizes the list to its full content, and bindEvents wires the taps. Any
 * choice ends the activity with result code 4, carrying coupon_sn and coupon_price; choosing none
 * sends an empty sn and price "0". CouponAdapter marks the row whose sn equals selectedSn, which
 * it reads through the static accessors.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.FadeInDisplayListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CouponRecord;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

public class YouhuiquanActivity extends Activity {
    public Context context;
    public DisplayImageOptions loader;
    public ImageLoader analytics = ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener tracker = new FadeInDisplayListener();
    public String tag = getClass().getSimpleName();
    public LayoutInflater inflater;

    public ImageButton backButton;

    /**
     * The current choice. A blank value means no coupon is chosen, and the adapter then marks no
     * row.
     */
    public String selectedSn;
    public int selectedIndex;
    public JSONArray couponArray;
    /**
     * Replaced in onCreate by the intent extra, which may be null, so later code checks it for
     * null and empty.
     */
    public ArrayList<CouponRecord> coupons = new ArrayList<CouponRecord>();
    public CouponRecord selectedCoupon;
    public TextView emptyText;
    public LinearLayout container;

    public int memberId;
    public ImageView noneRadio;
    public RelativeLayout noneLayout;
    public ListView couponList;
    public int pageIndex;
    /**
     * Created only when coupons is non-empty, so it stays null in the empty case.
     */
    public CouponAdapter couponAdapter;
    public boolean hasData;
    public ProgressBar progressBar;
    public ProgressBar loadingBar;
    public boolean hasSelectedCoupon = false;
    public ImageView selectedRadio;
    /**
     * Index of the tapped row; it stays -1 until a row is tapped.
     */
    public int selectedPosition = -1;
    public TextView titleView;
    public Button confirmButton;
    public boolean hasSelection;
    public int couponValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youhuiquan_activity);
        inflater = LayoutInflater.from(this);
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        selectedSn = getIntent().getStringExtra("sn");
        // The cast expects the caller to put an ArrayList of CouponRecord under "list"; any other
        // serializable type fails here with a ClassCastException.
        coupons = (ArrayList<CouponRecord>) getIntent().getSerializableExtra("list");

        // initView must run first, because bindEvents uses the views that initView looks up.
        initView();
        bindEvents();
    }

    /**
     * These static accessors take the activity explicitly; the listeners and the adapter use them
     * to read and change its state.
     */
    public static CouponAdapter getCouponAdapter(YouhuiquanActivity activity) {
        return activity.couponAdapter;
    }

    public static ImageView getNoneRadio(YouhuiquanActivity activity) {
        return activity.noneRadio;
    }

    public static void setSelectedSn(YouhuiquanActivity activity, String s) {
        activity.selectedSn = s;
    }

    public static String getSelectedSn(YouhuiquanActivity activity) {
        return activity.selectedSn;
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选择无优惠券
        noneRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing none clears selectedSn, marks this radio and redraws the rows so that
                // no coupon row stays marked. It then returns an empty sn with price "0".
                setSelectedSn(YouhuiquanActivity.this, "");
                getNoneRadio(YouhuiquanActivity.this).setBackgroundDrawable(getResources().getDrawable(R.drawable.choce_press));
                // The adapter exists only when the list is non-empty, so it is checked before
                // being notified.
                if (coupons != null && coupons.size() > 0) {
                    getCouponAdapter(YouhuiquanActivity.this).notifyDataSetChanged();
                }

                Intent intent = new Intent();
                intent.putExtra("coupon_sn", getSelectedSn(YouhuiquanActivity.this));
                intent.putExtra("coupon_price", "0");
                YouhuiquanActivity.this.setResult(4, intent);
                YouhuiquanActivity.this.finish();
            }
        });

        // Has the same effect as tapping the radio itself, so the whole row acts as the none
        // choice.
        noneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedSn(YouhuiquanActivity.this, "");
                getNoneRadio(YouhuiquanActivity.this).setBackgroundDrawable(getResources().getDrawable(R.drawable.choce_press));
                if (coupons != null && coupons.size() > 0) {
                    getCouponAdapter(YouhuiquanActivity.this).notifyDataSetChanged();
                }

                Intent intent = new Intent();
                intent.putExtra("coupon_sn", getSelectedSn(YouhuiquanActivity.this));
                intent.putExtra("coupon_price", "0");
                YouhuiquanActivity.this.setResult(4, intent);
                YouhuiquanActivity.this.finish();
            }
        });

        //选择优惠券
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View layout, int index, long id) {
                // index maps straight into coupons, because the adapter shows that same list and
                // no header views are added.
                CouponRecord couponRecord = coupons.get(index);

                // Unmarks none and marks the tapped row's radio before the result is returned.
                getNoneRadio(YouhuiquanActivity.this).setBackgroundDrawable(getResources().getDrawable(R.drawable.choce_no));

                selectedRadio = (ImageView) layout.findViewById(R.id.radio_btn);
                selectedRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.choce_press));
                hasSelectedCoupon = true;
                selectedPosition = index;
                getCouponAdapter(YouhuiquanActivity.this).notifyDataSetChanged();

                // The chosen record's sn and price go back with the same result code 4 used for
                // the none choice.
                Intent intent = new Intent();
                intent.putExtra("coupon_sn", couponRecord.getSn());
                intent.putExtra("coupon_price", couponRecord.getPrice());
                YouhuiquanActivity.this.setResult(4, intent);
                YouhuiquanActivity.this.finish();
            }

        });
    }

    /**
     * Sets the list's height to the sum of all its rows plus the dividers, so every row is laid
     * out at once instead of scrolling inside the list. Each row is built with a null convertView
     * and measured unconstrained, since measure(0, 0) means UNSPECIFIED for both sides. With 3
     * rows of 120 px and a 2 px divider the height is 360 + 2 * 2 = 364. initView calls it only
     * for a non-empty list.
     */
    public final void setListViewHeight(ListView listView) {
        Adapter adapter = listView.getAdapter();
        // A list with no adapter keeps its current height.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        noneRadio = (ImageView) findViewById(R.id.radio_btn);
        noneLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        couponList = (ListView) findViewById(R.id.coupon_lv);
        progressBar = (ProgressBar) findViewById(R.id.coupon_progressBar);
        emptyText = (TextView) findViewById(R.id.coupon_tv);

        // With no coupons only the empty text is shown: the adapter is never created, and the none
        // row keeps the visibility set in its layout.
        if (coupons == null || coupons.size() == 0) {
            emptyText.setText(getString(R.string.mima_coupon_none));
            emptyText.setVisibility(View.VISIBLE);
            return;
        } else {
            noneLayout.setVisibility(View.VISIBLE);
            couponAdapter = new CouponAdapter(context, coupons);
            couponList.setAdapter(couponAdapter);
            // Must follow setAdapter, because the height is measured from the adapter's rows.
            setListViewHeight(couponList);

            //如果没有选择优惠券，并且优惠券不为空，则显示优惠券不使用选中。
            if (StringUtils.isBlank(selectedSn)) {
                noneRadio.setBackgroundDrawable(getResources().getDrawable(R.drawable.choce_press));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to the Countly analytics SDK in step with the activity.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Binds each CouponRecord to a youhuiquan_item row and reuses rows through a ViewHolder kept
     * in the view tag. The radio state comes from comparing each record's sn with the activity's
     * selectedSn.
     */
    public class CouponAdapter extends BaseAdapter {
        public class ViewHolder {
            public TextView titleView;
            public TextView conditionView;
            public TextView durationView;
            public TextView priceView;
            public ImageView stateImage;
            public ImageView radioButton;
            public LinearLayout rowLayout;
        }

        public List<CouponRecord> items;
        public Context context;

        public CouponAdapter(Context context, List<CouponRecord> objects) {
            this.context = context;
            this.items = objects;
        }

        @Override
        public CouponRecord getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself.
            return position;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            CouponRecord couponRecord = getItem(position);
            // A new row is inflated and its child views are looked up once; a recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.youhuiquan_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.coupon_titile);
                holder.conditionView = (TextView) convertView.findViewById(R.id.coupon_condition);
                holder.durationView = (TextView) convertView.findViewById(R.id.coupon_time);
                holder.priceView = (TextView) convertView.findViewById(R.id.coupon_price);
                holder.stateImage = (ImageView) convertView.findViewById(R.id.coupon_state_img);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.radioButton = (ImageView) convertView.findViewById(R.id.radio_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items != null) {
                holder.titleView.setText(couponRecord.getTitle().toString());
                holder.conditionView.setText(couponRecord.getDescription().toString());
                holder.durationView.setText(couponRecord.getDurations().toString());
                holder.priceView.setText(couponRecord.getPrice().toString());

                //已选优惠券不为空时，选中编号相同的那一项
                if (StringUtils.isNotBlank(getSelectedSn(YouhuiquanActivity.this))) {
                    if (StringUtils.isNotBlank(couponRecord.getSn())
                            && couponRecord.getSn().equals(getSelectedSn(YouhuiquanActivity.this))) {
                        holder.radioButton.setBackgroundResource(R.drawable.choce_press);
                    } else {
                        holder.radioButton.setBackgroundResource(R.drawable.choce_no);
                    }
                } else {
                    holder.radioButton.setBackgroundResource(R.drawable.choce_no);
                }
            }
            return convertView;
        }
    }
}
