/*
 * Handles a tap on one report's delete control. It closes the activity's dialog and any
 * swiped-open row, then sends a delete request, and OrderDeleteCallback uses the reply to update
 * the list chosen by listType.
 */
package net.syrivik.mima96.activity.report;

import android.view.View;

import app.ui.SwipeDeleteManager;

import app.util.UrlBuilder;

import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ReportMore;

public class OrderDeleteClickListener implements View.OnClickListener {
    public final CountReportMoreListActivity activity;
    public final ReportMore more;
    /**
     * A value from 1 to 5 that selects which list OrderDeleteCallback removes the report from.
     */
    public final int listType;

    public OrderDeleteClickListener(final CountReportMoreListActivity activity, final ReportMore report, final int listType){
        this.activity = activity;
        this.more = report;
        this.listType = listType;
    }

    @Override
    public void onClick(View v) {
        CountReportMoreListActivity.getDialog(activity).dismiss();
        SwipeDeleteManager.getInstance().closeOpenItem();
        // The path carries the user id followed by the report's id.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/cp/order/delete/" + CrashApplication.getInstance().getUid() + "/" + more.getId());
        // Method 0 is Volley's GET, and passing this listener tells the callback which report and
        // list to update.
        new OrderDeleteCallback(this, CountReportMoreListActivity.getContext(activity), 0, url, "cp_order_delete", false);
    }

}
