/*
 * Handles the OK button of the accept-order dialog by sending the user id and the order number to
 * the teacher confirm_order endpoint through a ConfirmOrderRequest. That request refreshes the tab
 * and closes the dialog. The request is built only when NetworkUtils reports a network.
 */
package app.home3;

import android.content.DialogInterface;

import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.activity.CrashApplication;

public class ConfirmOrderListener implements DialogInterface.OnClickListener {
    public final int tabType;
    public final String orderNo;
    public final TeacherOrderFragment fragment;

    public ConfirmOrderListener(TeacherOrderFragment fragment, String orderNo, int tabType) {
        this.fragment = fragment;
        this.orderNo = orderNo;
        this.tabType = tabType;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        if (NetworkUtils.isNetworkAvailable(fragment.getContext())) {
            Map<String, String> params = new HashMap<>();
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/guide/teacher/confirm_order");
            params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
            params.put("orderno", orderNo);
            // The dialog goes along so ConfirmOrderRequest can dismiss it once the reply or an
            // error arrives.
            new ConfirmOrderRequest(this, fragment.getContext(), 1, url, "teacher_confirm_order", params, "", false, dialog);
        }
    }
}
