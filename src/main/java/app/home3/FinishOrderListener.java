/*
 * Handles the OK button of the finish-order dialog. Unlike the cancel and confirm paths, it signs
 * the URL with UrlBuilder.buildSignedUrl, puts the user id and order number into a JsonRequest,
 * and adds that request to the queue from CrashApplication.getHttpQueue. The JSON reply goes to
 * FinishOrderResponseListener, which refreshes the tab, while errors are handled in the inline
 * listener. Without a network only a toast is shown.
 */
package app.home3;

import android.content.DialogInterface;
import android.widget.Toast;

import app.common.JsonRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import org.json.JSONObject;

import com.android.volley.Response;

public class FinishOrderListener implements DialogInterface.OnClickListener {
    public final int tabType;
    public final String orderNo;
    public final TeacherOrderFragment fragment;

    public FinishOrderListener(TeacherOrderFragment fragment, String orderNo, int tabType) {
        this.fragment = fragment;
        this.orderNo = orderNo;
        this.tabType = tabType;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        if(NetworkUtils.isNetworkAvailable(fragment.getContext())){
            String url = "https://api.service.example/v1/guide/teacher_finish_order";
            // The signed form returned by buildSignedUrl, called with false, replaces the plain
            // URL before the request is built.
            url = UrlBuilder.buildSignedUrl(url, false);
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
            params.put("orderno", orderNo);
            // The response listener gets this object, to read fragment and tabType, and the
            // dialog, so it can dismiss it after the reply.
            Response.Listener<JSONObject> responseListener = new FinishOrderResponseListener(this, dialog);
            // Errors log, tell the user and close the dialog; the list is not reloaded.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // getContext returns null once the fragment is detached, and Toast.makeText
                    // needs a context. In that case the toast is skipped while the dialog is still
                    // dismissed.
                    if (fragment.getContext() != null) {
                        Toast.makeText(fragment.getContext(), R.string.client_fail_toast, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            };
            JsonRequest request = new JsonRequest(1, url, responseListener, errorListener, params);
            CrashApplication.getHttpQueue().add(request);
        } else {
            Toast.makeText(fragment.getContext(), fragment.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }
}
