/*
 * Handles the rate action for one order in MyOrderActivity's list: with a network it requests the
 * rating tags list for that order, and without one it shows the no_network toast. The URL joins
 * the current uid and the order number, and UrlBuilder then appends the app parameters.
 * TagsListCallback receives this listener so its response handler can reach the adapter's activity
 * and the order.
 */
package net.syrivik.mima96.activity;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;

import app.util.NetworkUtils;
import app.util.UrlBuilder;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.GuideOrder;

public class OrderRateClickListener implements View.OnClickListener {
    public final MyOrderActivity.GuideOrderAdapter adapter;
    public final GuideOrder order;

    public OrderRateClickListener(MyOrderActivity.GuideOrderAdapter adapter, GuideOrder order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        if (NetworkUtils.isNetworkAvailable(MyOrderActivity.getPageContext(adapter.activity))) {
            String url = UrlBuilder.appendAppParams("https://api.appvendor.example/apiv3/app/a2i/guide/rate/tags_list/" + CrashApplication.getInstance().getUid() + "/" + order.getOrderno());
            new TagsListCallback(this, MyOrderActivity.getPageContext(adapter.activity), Request.Method.GET, url, "rate/tags_list", false);
        } else {
            Toast.makeText(MyOrderActivity.getPageContext(adapter.activity), adapter.activity.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }
}
