/*
 * Shows a list of coupons fetched by one GET request for the current user, lets the user tap rows
 * to select or deselect them, and returns the selection sorted by phase from highest to lowest
 * under the extra "list" with result code 1. The caller's earlier selection arrives under the same
 * extra, and its phases go into selectedPhases. Each freshly loaded coupon whose phase is in
 * selectedPhases is added to selectedCoupons. The adapter shares the coupons list by reference and
 * reads selectedCoupons on every redraw, so changes to either list show after
 * notifyDataSetChanged.
 */
package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ebill.EbillCoupon;

import org.json.JSONArray;

public class EbillCouponListActivity extends Activity {

    public Context context;
    public AlertDialog dialog;
    public View view1;
    public LayoutInflater inflater;
    public ImageButton backButton;
    public TextView sureButton;
    public ListView listView;
    public CouponAdapter adapter;
    public LinearLayout footerLayout;
    public boolean loading;
    public TextView footerText;
    public ProgressBar footerProgress;
    public boolean noMoreData;
    public List<EbillCoupon> coupons = new ArrayList<>();
    public int page = 1;
    public List<EbillCoupon> selectedCoupons = new ArrayList<>();
    public RelativeLayout contentLayout;
    public List<Integer> selectedPhases = new ArrayList<>();


    /**
     * Shows a dialog with the given title whose confirm button closes the dialog and then finishes
     * this screen; dialog is kept in a field so the click listener can dismiss it.
     */
    public void dialogs(String title) {

        view1 = LayoutInflater.from(context).inflate(
                R.layout.bind_phone_warning_dialog, null);
        TextView yes_sure = (TextView) view1.findViewById(R.id.sure);
        TextView title1 = (TextView) view1.findViewById(R.id.title1);
        title1.setText(title);
        yes_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EbillCouponListActivity.this.finish();
            }
        });
        // AlertDialog installs its own layout when it is first shown, so the custom view is set
        // after show(); a view set before show() would be replaced.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();//创建AlertDialog对象
        dialog.show();
        dialog.setContentView(view1);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebill_coupon_list);

        // The caller must pass an ArrayList under "list", possibly empty, since the cast assumes
        // that type. Example: passed coupons with phases 3 and 5 leave selectedPhases as [3, 5].
        selectedCoupons = (ArrayList<EbillCoupon>) getIntent().getSerializableExtra("list");
        if (selectedCoupons.size() > 0) {
            for (int i = 0; i < selectedCoupons.size(); i++) {
                selectedPhases.add(selectedCoupons.get(i).getPhase());
            }
        }
        // The selection is rebuilt in onSuccess from freshly loaded coupons whose phase was
        // selected; until then the passed coupons are kept so leaving early returns them. This
        // keeps the adapter's contains() checks working against the loaded list.
        // inflater and context must be set before initViews() and getRegisterList(), which use
        // both.
        inflater = getLayoutInflater();
        context = this;
        initViews();
        bindClickListeners();
        // page starts at 1, so the reply is handled as a first page and onSuccess empties both
        // lists before refilling them.
        getRegisterList(page);

    }

    /**
     * Forces the font scale back to 1.0 on every lookup, so text sized in sp ignores the system
     * font size setting. Example: with the system scale at 1.3, the configuration is rewritten to
     * 1.0 and applied; at 1.0 nothing is changed.
     */
    public Resources getResources() {
        Resources res = super.getResources();

        if (res != null) { //res can be null
            Configuration config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1.0f) {
                    config.fontScale = 1.0f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }


    /**
     * Back and confirm behave the same way: both return the current selection rather than
     * cancelling, so leaving by either button keeps the user's taps.
     */
    public final void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sorts by phase from highest to lowest because o2 is compared with o1. Example:
                // phases 2, 7, 4 come back as 7, 4, 2. The sort is in place, so selectedCoupons
                // itself is reordered.
                Collections.sort(selectedCoupons, new Comparator<EbillCoupon>() {
                    @Override
                    public int compare(EbillCoupon o1, EbillCoupon o2) {
                        return o2.getPhase().compareTo(o1.getPhase());
                    }
                });

                Intent it = new Intent();
                it.putExtra("list", (Serializable) selectedCoupons);
                // The caller must check for result code 1 (Activity.RESULT_FIRST_USER), not
                // RESULT_OK, to read the list.
                setResult(1, it);
                finish();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("size=", selectedCoupons.size()+"");
                Collections.sort(selectedCoupons, new Comparator<EbillCoupon>() {
                    @Override
                    public int compare(EbillCoupon o1, EbillCoupon o2) {
                        return o2.getPhase().compareTo(o1.getPhase());
                    }
                });
                Intent it = new Intent();
                it.putExtra("list", (Serializable) selectedCoupons);
                setResult(1, it);
                finish();
            }
        });
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        sureButton = (TextView) findViewById(R.id.sure);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter keeps the same list object as coupons, so onSuccess can fill coupons and
        // call notifyDataSetChanged without handing over a new list.
        adapter = new CouponAdapter(coupons);
        listView.setAdapter(adapter);
        // The footer holds the progress spinner and the status text. onSuccess switches them
        // between hidden, no-data and no-more-data states.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerLayout);

    }

    /**
     * Builds the URL from the current user id plus the app parameters added by UrlBuilder and
     * creates an AuthRequest. The request object is not stored; its onError and onSuccess
     * callbacks run when the reply comes.
     */
    public void getRegisterList(int page) {

        String url = UrlBuilder.appendAppParams(
                "https://api.service.example/apiv3/app/a2i/ec2/ebill/helper/phaseSaleList4Coupon?userId=" + CrashApplication.getInstance().getUid()
        );
        Log.i("url=", url);
        new AuthRequest(context, Method.GET, url, "ec_contact_list", false) {
            @Override
            public void onError(VolleyError error) {
                // On failure, loading is cleared and page is stepped back when it is above 1, so a
                // later request repeats the page that failed; the list itself is left unchanged.
                loading = false;
                if (EbillCouponListActivity.this.page > 1) {
                    EbillCouponListActivity.this.page--;
                }
                footerProgress.setVisibility(View.GONE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(String data) {
                Log.i("TAG", "onMySuccess: " + data);

                try {
                    // The body must be a JSON array at top level; anything else throws and falls
                    // to the catch below.
                    JSONArray result = new JSONArray(data);
                    loading = false;
                    // A first-page reply replaces both lists. selectedCoupons is emptied here and
                    // refilled in the loop from selectedPhases, so the selection survives a reload
                    // by phase rather than by object.
                    if (EbillCouponListActivity.this.page == 1) {
                        coupons.clear();
                        selectedCoupons.clear();
                    }
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);

                    int size = result.length();
                    if (size > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            // Each element is turned back into a string and read as an
                            // EbillCoupon; unknown JSON fields are ignored because of the mapper
                            // setting above.
                            EbillCoupon tmp = mapper.readValue(result
                                    .getJSONObject(i).toString(), EbillCoupon.class);
                            // contains() relies on EbillCoupon.equals, so a coupon equal to one
                            // already listed is not added twice.
                            if (!coupons.contains(tmp)) {
                                coupons.add(tmp);
                            }
                            // Example: with selectedPhases [3, 5], loaded coupons of phases 3, 4
                            // and 5 leave the coupons of phases 3 and 5 selected.
                            if (selectedPhases.contains(tmp.getPhase())) {
                                selectedCoupons.add(tmp);
                            }
                        }
                        footerText.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else if (EbillCouponListActivity.this.page == 1 && result.length() == 0) {
                        // An empty first page shows the no-data text in the footer instead of
                        // marking the end of the list.
                        footerText.setText(getString(R.string.no_data));
                        footerProgress.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();

                    } else {
                        // An empty reply on a later page sets noMoreData and shows the
                        // no-more-data text.
                        noMoreData = true;
                        // footer显示没有更多数据
                        footerText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(getString(R.string.message_board_no_more_data));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Covers malformed JSON and deserialization errors. Coupons added before the
                    // failing element stay in the list, and loading and page are reset as in
                    // onError.
                    e.printStackTrace();
                    loading = false;
                    if (EbillCouponListActivity.this.page > 1) {
                        EbillCouponListActivity.this.page--;
                    }
                    footerProgress.setVisibility(View.GONE);
                }

            }
        };

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only result code 1 triggers a reload. The current
        // selection is turned back into phases and emptied, and page 1 is requested, so onSuccess
        // reselects the reloaded coupons by phase.
        switch (resultCode) {
            case 1:
                selectedPhases.clear();
                if (selectedCoupons.size() > 0) {
                    for (int i = 0; i < selectedCoupons.size(); i++) {
                        selectedPhases.add(selectedCoupons.get(i).getPhase());
                    }
                }
                // Until the reply arrives the selection is empty, so no rows show as selected
                // during that time.
                selectedCoupons.clear();
                page = 1;
                getRegisterList(page);
                break;
        }
    }

    /**
     * Lists the coupons and toggles selection on tap, reading and changing the activity's
     * selectedCoupons directly.
     */
    public class CouponAdapter extends BaseAdapter {

        public List<EbillCoupon> coupons;

        public CouponAdapter(List<EbillCoupon> coupons) {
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
            // The id is the row position, not any coupon field.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: a row is inflated and its views cached in a ViewHolder tag only
            // when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ebill_coupon_list_item, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
                holder.phaseText = (TextView) convertView.findViewById(R.id.phase_tv);
                holder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
                holder.chargeText = (TextView) convertView.findViewById(R.id.charge_tv);
                holder.amountText = (TextView) convertView.findViewById(R.id.amount_tv);
                holder.statusText = (TextView) convertView.findViewById(R.id.status_tv);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final EbillCoupon coupon = coupons.get(position);

            holder.nameText.setText(coupon.getName());
            // Numbers are joined with an empty string so setText receives text; an int argument
            // would be taken as a string resource id.
            holder.phaseText.setText(coupon.getPhase() + "");
            holder.priceText.setText(coupon.getOriginalPrice() + "");
            holder.chargeText.setText(coupon.getChargeType());
            holder.amountText.setText(coupon.getChargeAmount() + "");

            // Boolean.TRUE.equals treats a null charge flag as not charged, which hides the status
            // label. Charged coupons show a green paid label or a red unpaid label.
            if (Boolean.TRUE.equals(coupon.getIsCharge())) {
                holder.statusText.setVisibility(View.VISIBLE);
                if (coupon.getIsPaid()) {
                    holder.statusText.setText(getString(R.string.ebill_coupon_paid));
                    holder.statusText.setBackgroundResource(R.drawable.button_shape_green);
                } else {
                    holder.statusText.setText(getString(R.string.ebill_coupon_unpaid));
                    holder.statusText.setBackgroundResource(R.drawable.button_shape_red);
                }
            } else {
                holder.statusText.setVisibility(View.GONE);
            }

            // The mark is recomputed on every draw from selectedCoupons, because a recycled row
            // still shows the previous coupon's mark.
            if (selectedCoupons.contains(coupon)) {
                holder.selectImage.setBackgroundResource(R.drawable.enroll_select_on);
            } else {
                holder.selectImage.setBackgroundResource(R.drawable.enroll_select_out);
            }

            // The listener is replaced on each draw so a recycled row acts on the coupon now shown
            // in it. A tap removes the first equal entry if there is one, or otherwise appends the
            // coupon, then redraws all rows to update the marks.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedCoupons.contains(coupon)) {
                        int index = selectedCoupons.indexOf(coupon);
                        selectedCoupons.remove(index);
                        adapter.notifyDataSetChanged();
                    } else {
                        selectedCoupons.add(coupon);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }


    }

    /**
     * Holds one row's views so a recycled row can skip the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView nameText;
        public TextView phaseText;
        public TextView priceText;
        public TextView chargeText;
        public TextView amountText;
        public TextView statusText;
        public ImageView selectImage;
        public TextView extraText;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly start and stop calls follow this activity's own start and stop, so the
        // analytics SDK can track when the screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
