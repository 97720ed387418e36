/*
 * Handles the OK button of the cancel-order dialog. When a network is available, it sends the
 * current user id and the order number to the teacher cancel_order endpoint through a
 * CancelOrderRequest. Otherwise it shows the no-network toast. The fragment, order number and tab
 * index are fixed at construction, and the request reads them back when the reply arrives.
 */
package app.home3;

import android.content.DialogInterface;
import android.widget.Toast;

import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

public class CancelOrderListener implements DialogInterface.OnClickListener{
    public final String orderNo;
    public final int tabType;
    public final TeacherOrderFragment fragment;

    public CancelOrderListener(TeacherOrderFragment fragment, String orderNo, int tabType){
        this.fragment = fragment;
        this.orderNo = orderNo;
        this.tabType = tabType;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        if(NetworkUtils.isNetworkAvailable(fragment.getContext())){
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/guide/teacher/cancel_order");
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
            params.put("orderno", orderNo);
            // The dialog is passed on so the request can dismiss it when the call ends, and this
            // listener is passed so the reply handler can reach the fragment and tabType.
            new CancelOrderRequest(this, fragment.getContext(), 1, url, "teacher_cancel_order", params, "", false, dialog);
        } else {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }
}
