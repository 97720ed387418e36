/*
 * Confirm-button handler for the delete dialog in the relation report list. It closes the dialog
 * and any open swipe row, builds the delete URL from the current user id and the report id, and
 * creates a DeleteOrderCallback that carries this listener, so the reply can reach the same
 * activity, item and type.
 */
package net.syrivik.mima96.activity.report;

import android.view.View;

import app.ui.SwipeDeleteManager;

import app.util.UrlBuilder;

import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ReportMore;

public class DeleteOrderClickListener implements View.OnClickListener {
    final V9CountReportRelationListActivity activity;
    final ReportMore reportMore;
    /**
     * List type from 1 to 5, which DeleteOrderCallback uses to choose the list to update.
     */
    final int type;

    public DeleteOrderClickListener(V9CountReportRelationListActivity activity, ReportMore reportMore, int type) {
        this.activity = activity;
        this.reportMore = reportMore;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        V9CountReportRelationListActivity.getDeleteDialog(activity).dismiss();
        SwipeDeleteManager.getInstance().closeOpenItem();
        // 请求删除这个订单
        String url = UrlBuilder.appendAppParams("https://api.report-app.example/apiv3/app/a2i/cp/order/delete/" + CrashApplication.getInstance().getUid() + "/" + reportMore.getId());
        DeleteOrderCallback callback = new DeleteOrderCallback(this, V9CountReportRelationListActivity.getHostContext(activity), 0, url,
                "cp_order_delete", false);
    }
}
