/*
 * Click handler for a row's evaluate button. When a network is available, it requests the rating
 * tags for the current user and this order. It passes itself to RateTagsRequest so the response
 * can reach both the adapter and the order; without a network it shows a no_network toast.
 */
package order;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;

import app.util.NetworkUtils;
import app.util.UrlBuilder;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.GuideOrder;

public class RateTagsClickListener implements View.OnClickListener {
    public final GuideOrderAdapter adapter;
    public final GuideOrder order;

    public RateTagsClickListener(GuideOrderAdapter adapter, GuideOrder order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(adapter.context)) {
            // The path ends with the user id and then the order number.
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/guide/rate/tags_list/" + CrashApplication.getInstance().getUid() + "/" + this.order.getOrderno());
            new RateTagsRequest(this, adapter.context, Request.Method.GET, url, "rate/tags_list", false);
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }
}
